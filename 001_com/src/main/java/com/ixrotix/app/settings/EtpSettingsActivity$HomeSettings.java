/*
 * Opens the shared settings activity on its home page by setting screenType 5 before the base
 * onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$HomeSettings extends EtpSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenType = 5;
		super.onCreate(savedInstanceState);
	}
}
