/*
 * Hands off to another launcher. It tells Launcher it is being left, starts LauncherLoader with
 * gotoDefaultLauncher set, and finishes at once so it does not stay on the back stack.
 */
package com.ixrotix.app.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ixrotix.ServiceNames;

public class OtherLaunchers extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Launcher.onLeaveLauncher(this.getApplicationContext());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(ServiceNames.primaryName,
				"com.ixrotix.app.core.LauncherLoader");
		intent.putExtra("gotoDefaultLauncher", true);
		startActivity(intent);
		finish();
	}
}
