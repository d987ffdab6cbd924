/*
 * Handler that decides, when the message scheduled by the screen receivers fires, whether to lock
 * the screen, switch launcher or do nothing. It handles every message alike, without reading
 * msg.what. With an empty core database key it only broadcasts a notification request. Otherwise,
 * unless a call is off-hook, it reads the timeout-show preference and an ETP-mode flag and matches
 * them: WORK in ETP mode, PERSONAL outside it, or CURRENT leads to a lock check, while WORK
 * outside ETP mode or PERSONAL inside it switches launcher.
 */
package com.ixrotix.app.divide;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixrotix.app.core.screenlock.ScreenLock;
import com.ixrotix.service.EtpCoreService;
import com.ixrotix.service.AppPreferences;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.LauncherIntents;
import ixrotix.util.EtpLog;

class SettingsHandler extends Handler{
	
	final DivideApplication app;
	
	SettingsHandler(DivideApplication app) {
		this.app = app;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (!EtpCoreService.getDatabaseKey(app).equals("")) {
			TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    		// A ringing call is not off-hook, so the check continues while the phone rings.
    		if (tm.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
    			boolean etp_mode = false;
    			AppPreferences appPreferences = new AppPreferences(app);
    			String timeoutShow = appPreferences.getEnableTimeoutShowScreenlock();
    			EtpLog.info("CoreApplication", "showSettings: " + timeoutShow);
    			
    			// etp_mode needs both ETP mode and an idle call, so a ringing phone in ETP mode
    			// counts as outside it: with WORK set, that case switches launcher.
    			if (EtpCoreUtil.isEtpMode(app) && ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE) {
    				etp_mode = true;
    			}
    			
    			// && binds tighter than ||; a value other than WORK, PERSONAL or CURRENT matches
    			// neither branch and nothing happens.
    			if ( timeoutShow.equals("WORK") && etp_mode
    				|| timeoutShow.equals("PERSONAL") && !etp_mode
    				|| timeoutShow.equals("CURRENT")) {
    				
    					// A lock is attempted only in ETP mode with screen lock enabled, so
    					// CURRENT outside ETP mode does nothing.
    					if (etp_mode && EtpCoreUtil.isScreenLockEnabled(app)) {
    						ScreenLock.lockIfTimedOut(app,null,false);
    					}
    			} else if (!etp_mode && timeoutShow.equals("WORK")
    					|| (etp_mode && timeoutShow.equals("PERSONAL"))) {
    				LauncherIntents.switchLauncher(app);
    			}
    		} 
		} else {
			app.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.POST_NOTIFICATION"));
		}
	}

}
