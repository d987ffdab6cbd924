/*
 * Handles every message the same way, whatever its code, based on activation and call state. If
 * the database key is empty, it broadcasts a request to post the account notification. Otherwise,
 * when no call is off-hook, it compares the screen-lock setting (WORK, PERSONAL or CURRENT) with
 * the current mode and either switches launchers or applies a timed screen lock.
 */
package com.ixrotix.app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixrotix.app.core.screenlock.ScreenLock;
import com.ixrotix.service.AppPreferences;
import com.ixrotix.service.EtpCoreService;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;

class WipeHandler extends Handler {
	final CoreApplication app;

	WipeHandler(CoreApplication a) {
		app = a;
	}

	@Override
	public void handleMessage(Message msg) {
		String etpKey = EtpCoreService.getDatabaseKey(app);
		// The key is compared directly, so getDatabaseKey must return non-null here.
		if (etpKey.equals("")) {
			// if ETP is not activated yet, post the ETP account notification
			app.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.POST_NOTIFICATION"));
		} else {
			TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
			boolean screenLocked = (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
			if (!screenLocked) {		
				AppPreferences as = new AppPreferences(app);
				String showSetting = as.getEnableTimeoutShowScreenlock();
				EtpLog.info("CoreApplication", "showSettings: " + showSetting);
				
				// isWorkMode: ETP mode is on and no call is active
				boolean isWorkMode = EtpCoreUtil.isEtpMode(app) && (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE);
				
				// The setting matches when WORK meets work mode, PERSONAL meets personal mode, or
				// the value is CURRENT; a match leads to a possible screen lock. A mismatch
				// switches the launcher toward the mode the setting names, and an unrecognised
				// value does neither.
				if (!((showSetting.equals("WORK") && isWorkMode) 
						|| (showSetting.equals("PERSONAL") && !isWorkMode) 
						|| (showSetting.equals("CURRENT")))) {
					if ((!isWorkMode && showSetting.equals("WORK") || (isWorkMode && showSetting.equals("PERSONAL")))) {
						LauncherIntents.switchLauncher(app);					
					}
				} else { 
					// Locking needs work mode and screen lock enabled, so PERSONAL matched in
					// personal mode never locks.
					if (isWorkMode && EtpCoreUtil.isScreenLockEnabled(app)) {
						ScreenLock.lockIfTimedOut(app, null, false);
					}
				}
			}
		}
	}
};
