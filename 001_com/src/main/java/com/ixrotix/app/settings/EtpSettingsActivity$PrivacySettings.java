/*
 * Opens the shared settings activity on its privacy page by setting screenType 7 before the base
 * onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$PrivacySettings extends EtpSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenType = 7;
		super.onCreate(savedInstanceState);
	}
}
