package com.ixrotix.app.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import ixrotix.data.PolicyStore;
import ixrotix.data.SettingsStore;

/**
 * Stand-in for the manager of the browser app, which is not part of this repository and can't be
 * had: DivideApplication's ":browser" process branch initialises it (nothing to do here), and the
 * browser settings page reads the homepage from it and hands it the settings on leaving.
 */
public final class BrowserManager {
    private static final BrowserManager INSTANCE = new BrowserManager();

    public static BrowserManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /** The settings page also offers the proxy setting. */
    public boolean hasExtraPreferences() {
        return true;
    }

    /** The IT policy's homepage when one is set, else the user's, else a blank page. */
    public String getHomePage(Context context) {
        String policy = PolicyStore.getPolicyWithDefault(context, "com.ixrotix.app.browser.policy.homepage", "");
        if (!policy.equals("")) {
            return policy;
        }
        return SettingsStore.getString(context, "com.ixrotix.app.etpsettings.browser.homepage", "about:blank");
    }

    /** Applies the saved settings that act outside a page: here, cookie acceptance. */
    public void syncPreferences(Context context, SharedPreferences preferences) {
        CookieManager.getInstance().setAcceptCookie(preferences.getBoolean("accept_cookies", true));
    }
}
