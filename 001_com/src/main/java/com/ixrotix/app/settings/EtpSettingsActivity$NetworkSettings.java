/*
 * Opens the shared settings activity on its network page by setting screenType 8 before the base
 * onCreate reads it.
 */
package com.ixrotix.app.settings;

import android.os.Bundle;

public class EtpSettingsActivity$NetworkSettings extends EtpSettingsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenType = 8;
		super.onCreate(savedInstanceState);
	}
}
