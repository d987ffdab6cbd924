/*
 * Turns update broadcasts into work. The foreground action opens the UpdateApps activity in a new
 * task and passes fromSettings only when it is true. The background action runs a
 * BackgroundUpdateThread with this receiver and the context.
 */
package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrotix.app.core.activation.UpdateApps;

public class EtpAppsUpdateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.ixrotix.intent.action.UPDATE_APPS_FOREGROUND")) {
			boolean isFromSetting = intent.getBooleanExtra("fromSettings", false);
			Intent mIntent = new Intent();
			if (isFromSetting) {
				mIntent.putExtra("fromSettings", isFromSetting);
			}
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setClass(context, UpdateApps.class);
			context.startActivity(mIntent);
		} else if (action.equals("com.ixrotix.intent.action.UPDATE_APPS_BACKGROUND")) {
			Thread t = new BackgroundUpdateThread(this, context);
			t.start();
		}
	}
}
