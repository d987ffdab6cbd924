/*
 * When the screen turns on, it removes any pending what=0 message from the application's handler.
 * This cancels the delayed message that the screen-off receiver queued.
 */
package com.ixrotix.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CoreApplication$LockScreenReceiver extends BroadcastReceiver {
	final CoreApplication app;

	public CoreApplication$LockScreenReceiver(CoreApplication app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		app.handler.removeMessages(0);
}
}
