package com.ixrotix.app.browser;

import com.ixrotix.divide.enterprise.R;

/** Preference screens of the browser settings. */
public final class PreferenceXmlResources {
    public static final int browserPreferences = R.xml.browser_preferences;
    public static final int extraPreferences = R.xml.browser_extra_preferences;

    private PreferenceXmlResources() {
    }
}
