/*
 * Opens the shared settings activity on its screen lock page by setting screenType 2 before the
 * base onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$ScreenLockSettings extends EtpSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenType = 2;
		super.onCreate(savedInstanceState);
	}
}
