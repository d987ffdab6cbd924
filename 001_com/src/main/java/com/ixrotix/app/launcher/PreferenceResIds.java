package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Xml resource ids of the launcher, each field the R.xml of the same name. */
public final class PreferenceResIds {
    public static final int APPS_LIST = R.xml.APPS_LIST;
    public static final int PREFERENCE_HEADERS = R.xml.PREFERENCE_HEADERS;
    public static final int applicationSettings = R.xml.applicationSettings;
    public static final int developmentSettings = R.xml.developmentSettings;
    public static final int generalSettings = R.xml.generalSettings;
    public static final int interfaceSettings = R.xml.interfaceSettings;
    public static final int networkSettings = R.xml.networkSettings;
    public static final int orientationSettings = R.xml.orientationSettings;
    public static final int prefsApps = R.xml.prefsApps;
    public static final int prefsDebug = R.xml.prefsDebug;
    public static final int prefsGeneral = R.xml.prefsGeneral;
    public static final int prefsHome = R.xml.prefsHome;
    public static final int prefsMain = R.xml.prefsMain;
    public static final int prefsNetwork = R.xml.prefsNetwork;
    public static final int prefsNotification = R.xml.prefsNotification;
    public static final int prefsPrivacy = R.xml.prefsPrivacy;
    public static final int prefsScreenLock = R.xml.prefsScreenLock;
    public static final int prefsSwitcher = R.xml.prefsSwitcher;
    public static final int privacySettings = R.xml.privacySettings;
    public static final int soundSettings = R.xml.soundSettings;
    public static final int timeoutSettings = R.xml.timeoutSettings;

    private PreferenceResIds() {
    }
}
