/*
 * Performs a device wipe on its own thread in a fixed order. It sends the wipe log and waits for
 * it, then broadcasts the clear-app-data action and resets preferences and cached state. Next it
 * uninstalls other apps, removes Exchange accounts, clears the uuid store and deletes the data
 * directory except lib, keeping the MDM signature. Finally it restarts processes and broadcasts
 * completion. It clears DeviceWiper's in-progress flag near the end and, for an admin wipe, kills
 * its own process.
 */
package com.ixrotix.app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.crittercism.app.Crittercism;
import com.ixrotix.app.installer.NotificationHelper;
import com.ixrotix.mdm.MDMRegistration;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpCoreService;
import com.ixrotix.service.config.ServiceSettings;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.database.DatabaseUtils;
import ixrotix.util.AccountLister;
import ixrotix.util.ActivationUtil;
import ixrotix.util.ClearApplicationUserData;
import ixrotix.util.EtpConstants;
import ixrotix.util.EtpLog;
import ixrotix.util.ProcessUtils;
import ixrotix.util.ServerApi;
import ixrotix.util.ThemeResources;

import java.io.File;
import java.util.concurrent.CountDownLatch;

class WipeExecutor implements Runnable {
	final DeviceWiper wiper;
	final String wipeReason;
	final String hiddenWipeReason;
	final int errorCode;

	WipeExecutor(DeviceWiper wiper, String wipeReason, String hiddenWipeReason, int errorCode) {
		this.wiper = wiper;
		this.wipeReason = wipeReason;
		this.hiddenWipeReason = hiddenWipeReason;
		this.errorCode = errorCode;
	}
	
	@Override
	public void run() {
		try {
			// Failures while building or starting the log are caught, so they cannot abort the
			// wipe at its start.
			wiper.sendWipeLog(wipeReason, hiddenWipeReason, errorCode);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Blocks until WipeLogThread counts the latch down: after a 200 response, after its five
		// attempts, or on an exception. Only then does any data removal begin.
		wiper.sCountDownLatch = new CountDownLatch(1);
		try {
			EtpLog.debug(wiper.TAG, "sCountDownLatch: await");
			wiper.sCountDownLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		EtpCoreCommandReceiver.updatePersonalScreenTimeout(wiper.context);
								
		EtpLog.verbose(wiper.TAG, "send WIPE ETP DATA broadcast");        
		Intent wipeIntent = new Intent("etp.android.intent.action.CLEARAPPDATA");
		wiper.context.sendBroadcast(wipeIntent);	
		
		// The fixed pauses give receivers of the broadcast, and later the uninstall step, time to
		// act before the next step runs.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		new AppPreferences(wiper.context).reset();
		EtpCoreService.clearCachedState();
		ServerApi.clearProvisioningServer(wiper.context);

		// un-install other ETP apps
		EtpAppsManager.UninstallAppsActivity.uninstallOtherApps(wiper.context);	
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		try {
			if (ThemeResources.isFeatureDisabled(wiper.context)) {
				NotificationHelper.cancelNotification(wiper.context, null, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Account[] accounts = AccountLister.getExchangeAccounts(wiper.context);
		for (int i = 0; i < accounts.length; i++) {
			// Each removal is asynchronous; the callback receives the result, and the wipe
			// continues without waiting for it.
			AccountManager.get(wiper.context).removeAccount(accounts[i], new RemoveAccountCallback(this), null);
		}

		// delete uuid as well
		SecureSharedPreferences uuidPreferences = new SecureSharedPreferences(wiper.context, "uuid_preferences", 3);
		uuidPreferences.edit().clear().commit();
		
			
		EtpLog.verbose(wiper.TAG, "Delete successfully");

		ProcessUtils.restartEtpProcesses(wiper.context);
		
		MDMRegistration mdmReg = new MDMRegistration();
		// The signature is read before the data directory is deleted and written back afterwards,
		// so it survives the wipe.
		String mdmSignature = mdmReg.getSignature(wiper.context);

		// delete everything in the data directory except lib
		File file = DatabaseUtils.getDataDirFile(wiper.context);
		if (file.exists()) {
			String[] children = file.list();
			for (String childName : children) {
				if (!childName.equals("lib")) {
					// deleteRecursively additionally keeps its protected file names inside each
					// child.
					DeviceWiper.deleteRecursively(new File(file, childName));
				}
			}
		}
		
		// restore the mdm signature
		new MDMRegistration().setSignature(wiper.context, mdmSignature);
		
		ProcessUtils.restartEtpProcesses(wiper.context);
		
		// With error code 200 the application user data is not cleared; any other code, including
		// 0 from a missing extra, clears it.
		if (errorCode != 200) {
			ClearApplicationUserData.clear(wiper.context);
		}
		Intent i = new Intent("etp.android.intent.action.WIPE_ETP_DATA_COMPLETED");
		wiper.context.sendBroadcast(i);

		
		// Clearing the flag lets a later DeviceWiper run start a new wipe. Preferences are then
		// reset again and only the wipe reason is stored afresh.
		wiper.sWipeInProgress = false;
		new AppPreferences(wiper.context).reset();
		EtpCoreService.clearCachedState();
		new AppPreferences(wiper.context).setWipeReason(wipeReason);
		
		try {
			ActivationUtil.showNotification(wiper.context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		//kill ETP process which manages the activity after wiping
		if (wiper.killAfterWipe) {
			// Once the process is killed, the steps after this block do not run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		if (ServiceSettings.secureEnabled) {
			Crittercism.setUsername(EtpConstants.CRITTERCISM_AFTER_WIPE_USERNAME);
		}
	}	
}
