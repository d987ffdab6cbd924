/*
 * Handles two broadcast actions. The kill action ends this app's own process at once. The
 * key-backup action starts the matching service in the package named by ServiceNames.primaryName.
 */
package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import ixrotix.util.EtpLog;

public class KeepServiceAlive extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.ixrotix.intent.action.KILL_ALL_SERVICE")){
			Process.killProcess(Process.myPid());
		}
		if(action.equals("com.ixrotix.intent.action.START_KEYBACKUP_THREAD")){
			EtpLog.info("KeepServiceAlive", "START_KEYBACKUP_THREAD");
			Intent serviceIntent = new Intent("com.ixrotix.intent.action.START_KEYBACKUP_THREAD").setPackage(ixrotix.ServiceNames.primaryName);
			context.startService(serviceIntent);
		}
	}
}
