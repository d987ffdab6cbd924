/*
 * Opens the shared settings activity on its debug page by setting screenType 9 before the base
 * onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$DebugSettings extends EtpSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenType = 9;
		super.onCreate(savedInstanceState);
	}
}
