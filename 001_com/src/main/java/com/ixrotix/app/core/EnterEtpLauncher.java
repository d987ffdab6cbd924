/*
 * A screenless activity that announces an imminent launch with the WILL_LAUNCH broadcast, asks
 * LauncherIntents to switch launcher, and then closes.
 */
package com.ixrotix.app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ixrotix.util.LauncherIntents;

public class EnterEtpLauncher extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sendBroadcast(new Intent("com.ixrotix.app.launcher.WILL_LAUNCH"));
		LauncherIntents.switchLauncher(this);
		
		finish();
	}
}
