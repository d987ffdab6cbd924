/*
 * Opens the shared settings activity on its switcher page by setting screenType 4 before the base
 * onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$SwitcherSettings extends EtpSettingsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		screenType = 4;

		super.onCreate(savedInstanceState);
	}
}
