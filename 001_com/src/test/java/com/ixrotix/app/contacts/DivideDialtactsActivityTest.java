package com.ixrotix.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TabWidget;

import com.ixrotix.app.launcher.SelectContactsTabApp;
import com.ixrotix.service.Workspace;

import ixrotix.app.contacts.DivideDialtactsActivity;
import ixrotix.data.CallLogProvider;
import ixrotix.data.ContactsScope;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DivideDialtactsActivityTest {

    @Test
    public void theCallLogIsPickedThenHostedBesideContactsAndTheDialerOpensThePicker() throws Exception {
        Context context = Workspace.activate();
        ContentValues call = new ContentValues();
        call.put("number", "5551000");
        call.put("name", "Alice Work");
        call.put("date", 1000L);
        call.put("type", 1);
        call.put("calllog_roletype", 1);
        context.getContentResolver().insert(CallLogProvider.CONTENT_URI, call);
        // the contacts tab was given the app's own list earlier
        SettingsStore.put(context, SettingsScope.PHONE, SelectContactsTabApp.settingsKey(ContactsScope.CONTACTS_CONTACTS),
                context.getPackageName() + "/com.ixrotix.app.contacts.ContactsListActivity");

        // the call log with no app chosen: its tab opens the picker
        Intent callLog = new Intent(Intent.ACTION_MAIN).setType("vnd.ixrotix.cursor.dir/calls")
                .setClassName(context, "com.ixrotix.app.contacts.DialtactsActivity");
        DivideDialtactsActivity first = Robolectric.buildActivity(DivideDialtactsActivity.class, callLog).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf((Activity) first).getNextStartedActivityForResult();
        assertEquals(12345, pick.requestCode);
        assertEquals(SelectContactsTabApp.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("type", -1));

        SelectContactsTabApp picker = Robolectric.buildActivity(SelectContactsTabApp.class, pick.intent).setup().get();
        PreferenceScreen root = picker.getPreferenceScreen();
        assertEquals(1, root.getPreferenceCount());
        picker.onPreferenceTreeClick(root, root.getPreference(0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(context.getPackageName() + "/com.ixrotix.app.contacts.RecentCallsListActivity",
                SettingsStore.getString(context, SelectContactsTabApp.settingsKey(ContactsScope.CONTACTS_CALLLOG), null));

        // the screen comes back on the call log tab, which now hosts the call log
        shadowOf((Activity) first).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(first.isFinishing());
        Intent again = shadowOf((Activity) first).getNextStartedActivity();
        assertEquals("vnd.ixrotix.cursor.dir/calls", again.getType());
        DivideDialtactsActivity screen = Robolectric.buildActivity(DivideDialtactsActivity.class, again).setup().get();
        TabWidget tabs = screen.getTabWidget();
        assertEquals(4, tabs.getTabCount());
        assertEquals(1, screen.getTabHost().getCurrentTab());
        RecentCallsListActivity calls = (RecentCallsListActivity) screen.getLocalActivityManager().getCurrentActivity();
        final ListView rows = calls.getListView();
        ContactsTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, rows.getAdapter().getCount());

        tabs.getChildTabViewAt(2).performClick();
        assertTrue(screen.getLocalActivityManager().getCurrentActivity() instanceof ContactsListActivity);

        tabs.getChildTabViewAt(0).performClick();
        ShadowActivity.IntentForResult dialerPick = shadowOf((Activity) screen).getNextStartedActivityForResult();
        assertEquals(0, dialerPick.intent.getIntExtra("type", -1));

        // started with only its component, the screen opens on the contacts tab
        Intent plain = new Intent().setClassName(context, "com.ixrotix.app.contacts.DialtactsActivity");
        DivideDialtactsActivity plainScreen = Robolectric.buildActivity(DivideDialtactsActivity.class, plain).setup().get();
        assertTrue(plainScreen.getLocalActivityManager().getCurrentActivity() instanceof ContactsListActivity);
    }
}
