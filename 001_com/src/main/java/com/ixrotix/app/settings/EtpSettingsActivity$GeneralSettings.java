/*
 * Opens the shared settings activity on its general page by setting screenType 1 before the base
 * onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$GeneralSettings extends EtpSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		screenType = 1;

		super.onCreate(savedInstanceState);
	}
}
