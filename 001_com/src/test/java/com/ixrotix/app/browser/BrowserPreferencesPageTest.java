package com.ixrotix.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;


import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Browser settings come from and go back to the BROWSER settings scope; an IT policy locks the homepage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserPreferencesPageTest.ShadowGeolocationPermissions.class)
public class BrowserPreferencesPageTest {
    /** The host has no WebView provider; the platform's base class keeps no permissions. */
    @Implements(GeolocationPermissions.class)
    public static class ShadowGeolocationPermissions {
        @Implementation
        protected static GeolocationPermissions getInstance() {
            return ReflectionHelpers.callConstructor(GeolocationPermissions.class);
        }
    }

    private static final String KEY = "com.ixrotix.app.etpsettings.browser.";

    private static String awaitSetting(Context context, String key, String expected) throws InterruptedException {
        String value = null;
        for (int i = 0; i < 50 && !expected.equals(value); i++, Thread.sleep(100)) {
            value = SettingsStore.getString(context, key, null);
        }
        return value;
    }

    @Test
    public void settingsAreMirroredAndThePolicyHomepageStaysLocked() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        Context context = RuntimeEnvironment.getApplication();
        ContentValues policy = new ContentValues();
        policy.put("name", "com.ixrotix.app.browser.policy.homepage");
        policy.put("value", "http://intranet.example/");
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(PolicyStore.policyUri).withValues(policy).build());
        context.getContentResolver().applyBatch("ixrotix.provider.policy", batch);
        SettingsStore.put(context, SettingsScope.BROWSER, KEY + "text_size", "LARGER");
        SettingsStore.put(context, SettingsScope.BROWSER, KEY + "homepage", "http://mine.example/");
        assertEquals("LARGER", awaitSetting(context, KEY + "text_size", "LARGER"));

        BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class).setup().get();
        ListPreference textSize = (ListPreference) page.findPreference("text_size");
        assertEquals("Large", textSize.getSummary().toString());
        EditTextPreference homepage = (EditTextPreference) page.findPreference("homepage");
        assertFalse(homepage.isEnabled());
        assertEquals("http://intranet.example/", homepage.getText());

        ((ListPreference) page.findPreference("default_zoom")).setValue("CLOSE");
        EditTextPreference proxy = (EditTextPreference) page.findPreference("proxyserver");
        assertFalse(page.onPreferenceChange(proxy, " proxy.example:8080 "));
        assertEquals("proxy.example:8080", BrowserActivity.getProxyServer());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("CLOSE", awaitSetting(context, KEY + "default_zoom", "CLOSE"));
        assertEquals("proxy.example:8080", awaitSetting(context, KEY + "proxy_server", "proxy.example:8080"));
        assertEquals("http://mine.example/", SettingsStore.getString(context, KEY + "homepage", null));
    }
}
