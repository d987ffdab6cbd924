/*
 * Dispatches agent broadcasts by action. Boot completion is only logged. The watchdog calls
 * EtpAgentManager.startAndBind and starts the INIT_XMPP service. A status-upload broadcast is
 * passed on as a service start with the same action. The update-check broadcast sends the
 * background apps-update broadcast and, when a uuid is stored, runs a ConfigLoadThread.
 */
package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrotix.service.config.LauncherSettings;

import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;

public class EtpAgentReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		EtpLog.info("ETP", "---------------------------------------------------");
		EtpLog.info("ETP", "--- Received event "+action);
		
		if (action.equals("android.intent.action.BOOT_COMPLETED")){
			EtpLog.info("ETP", "Received boot completed!!");
		
		} else if (action.equals("com.ixrotix.service.WATCHDOG")) {
			EtpLog.info("ETP", "Watchdog fired!");
			EtpAgentManager.startAndBind(context, false);
		 	// setPackage limits resolution of the service intent to ServiceNames.primaryName.
		 	intent = new Intent("com.ixrotix.service.INIT_XMPP").setPackage(ixrotix.ServiceNames.primaryName);		    	
	    	context.startService(intent);
			
		} else if (action.equals("com.ixrotix.service.STATUS_UPLOAD")) {
			EtpLog.info("ETP", "Time to report status");
			intent = new Intent("com.ixrotix.service.STATUS_UPLOAD").setPackage(ixrotix.ServiceNames.primaryName);		    	
	    	context.startService(intent);
	    	
		} else if (action.equals("com.ixrotix.service.etpapps_update_checker")) {			
			EtpLog.verbose("ETP", "check update intent");
			// etpapps background update
			Intent broadcast = new Intent("com.ixrotix.intent.action.UPDATE_APPS_BACKGROUND");
			context.sendBroadcast(broadcast);
			
			String mUUID = SettingsStore.getString(context, "com.ixrotix.app.launcher.etp_uuid", "");
			LauncherSettings mLauncherSettings = new LauncherSettings(context);
			
			// An empty uuid, which is the default when none is stored, skips the config load.
			if (!mUUID.equals("")) {
				EtpLog.verbose("ETP", "Auto backup settings");
				ConfigLoadThread t = new ConfigLoadThread(this, context);
				t.start();
			}
		}
	}

}
