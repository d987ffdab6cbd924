/*
 * Opens the shared settings activity on its apps page by setting screenType 3 before the base
 * onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$AppSettings extends EtpSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenType = 3;
		super.onCreate(savedInstanceState);
	}
}
