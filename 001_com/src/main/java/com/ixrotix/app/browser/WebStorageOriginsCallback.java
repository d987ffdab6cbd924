package com.ixrotix.app.browser;

import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import java.util.Map;

/** Enables the website settings entry once some origin has stored data. */
class WebStorageOriginsCallback implements ValueCallback<Map<String, WebStorage.Origin>> {
    final BrowserPreferencesPage page;

    WebStorageOriginsCallback(BrowserPreferencesPage page) {
        this.page = page;
    }

    @Override
    public void onReceiveValue(Map<String, WebStorage.Origin> origins) {
        if (origins != null && !origins.isEmpty()) {
            page.websiteSettingsScreen.setEnabled(true);
        }
    }
}
