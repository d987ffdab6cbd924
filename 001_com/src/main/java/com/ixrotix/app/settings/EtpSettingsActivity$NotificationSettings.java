/*
 * Opens the shared settings activity on its notification page by setting screenType 6 before the
 * base onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$NotificationSettings extends EtpSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenType = 6;
		super.onCreate(savedInstanceState);
	}
}
