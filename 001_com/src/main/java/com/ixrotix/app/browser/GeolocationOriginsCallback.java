package com.ixrotix.app.browser;

import android.webkit.ValueCallback;

import java.util.Set;

/** Enables the website settings entry once some origin has a location permission. */
class GeolocationOriginsCallback implements ValueCallback<Set<String>> {
    final BrowserPreferencesPage page;

    GeolocationOriginsCallback(BrowserPreferencesPage page) {
        this.page = page;
    }

    @Override
    public void onReceiveValue(Set<String> origins) {
        if (origins != null && !origins.isEmpty()) {
            page.websiteSettingsScreen.setEnabled(true);
        }
    }
}
