/*
 * Network settings screen that sets the inherited settingsPage to 8 before the parent onCreate
 * runs.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

/**
 * Network Settings.
 */
public class NetworkSettingsFragment extends EtpSettingsFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
	settingsPage = 8;
	super.onCreate(savedInstanceState);
    }
}
