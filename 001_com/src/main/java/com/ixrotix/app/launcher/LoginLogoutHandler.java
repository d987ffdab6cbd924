/*
 * Forwards the lock and unlock broadcasts to Launcher.lock or Launcher.unlock and ignores any
 * other action.
 */
package com.ixrotix.app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoginLogoutHandler extends BroadcastReceiver {

	private static String TAG = "LoginLogoutHandler";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast with no action throws here, since equals is called on it.
		String action = intent.getAction();
		if (action.equals("com.ixrotix.app.launcher.LOCKED")) {
			lockLauncher(context);
		} else if (action.equals("com.ixrotix.app.launcher.UNLOCKED")) {
			unlockLauncher(context);
		}
	}

	private void lockLauncher(Context context) {
		Launcher.lock(context);
	}

	private void unlockLauncher(Context context) {
		Launcher.unlock(context);
	}

}
