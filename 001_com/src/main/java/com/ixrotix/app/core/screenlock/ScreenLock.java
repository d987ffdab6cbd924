/*
 * Entry activity that picks the lock screen for the configured lock type and keeps the inactivity
 * timer that decides when to lock. Other code calls lockIfTimedOut. When screen lock is enabled
 * and the lock is either forced or timed out, it leaves Etp mode, resets the timer and starts this
 * activity. This activity then forwards to the keyboard, PIN or pattern lock activity along with
 * any extraIntent. When there is no lock type but the device requires a password quality, it opens
 * ChangeScreenLockActivity instead.
 */
package com.ixrotix.app.core.screenlock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrotix.service.AppPreferences;

import ixrotix.data.SettingsStore;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.PasswordUtil;

public class ScreenLock extends Activity {
	private final String tag = "ScreenLock";
	/**
	 * Time of the last recorded activity in milliseconds since the epoch; 0 makes any timeout
	 * count as elapsed.
	 */
	public static long lastActivityTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EtpLog.verbose(tag, "onCreate");
		
		Intent intent = (Intent)getIntent();
		//disable login flag will reset timer
		if (intent.getBooleanExtra("resetLogoutTime", false))
			resetTimer();
		
		Intent extraIntent = (Intent)getIntent().getParcelableExtra("extraIntent");
		
		AppPreferences pref = new AppPreferences(this);
		
		String str = pref.getScreenlockType();
		EtpLog.info("ScreenLock", "screenlock_type: " + str);
    	// A null or "none" type falls through to the password quality check.
    	if (str != null && !str.equals("none")) {
    		startLockActivity(lockTypeIndex(str), extraIntent);
		}
		else if (PasswordUtil.getPasswordMinimumQuality(this) != DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED) { //screen lock required
			Intent i = new Intent();
		    i.setClass(this, ChangeScreenLockActivity.class);
		    startActivity(i);
		    
		    finish();
		}
	}
	
	private static void resetTimer() {
		lastActivityTime = 0;
	}
	
	public static boolean lockIfTimedOut(Context context, Intent extraIntent, boolean forceLock) {
		if (EtpCoreUtil.isScreenLockEnabled(context) && (forceLock || isTimedOut(context))) {
			EtpCoreUtil.setEtpMode(context, false);
			
			//Reset activity timer
			lastActivityTime = 0;

			//Lock screen
			Intent i = new Intent ();
			// NEW_TASK is needed because the context passed in may not be an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setClass(context, ScreenLock.class);
			if (extraIntent != null)
				i.putExtra("extraIntent", extraIntent);
			
			context.startActivity (i);
			return true;
		}

		return false;
	}
	
	public static boolean isTimedOut(Context context) {
		// The timeout is read in milliseconds and defaults to "0". Example: activity 1000 ms ago
		// with the default gives 1000 > 0, which counts as timed out. A non-numeric value makes
		// Integer.valueOf throw.
		String str = SettingsStore.getString(context, "com.ixrotix.app.etpsettings.launcher.launchertimeout", "0");
		int timeoutMs = Integer.valueOf(str);

		return (System.currentTimeMillis() - lastActivityTime) > timeoutMs;
	}
    
    /**
     * An unknown index keeps the keyboard lock default. The lock activity is started as a MAIN
     * intent in the HOME category, carrying extraIntent, which may be null.
     */
    private void startLockActivity(int lockType, Intent extraIntent) {
    	String lockClassStringFull = KeyboardLockActivity.class.getName();
		switch (lockType) {
			case 0:
				lockClassStringFull = KeyboardLockActivity.class.getName();
				break;
			case 1:
				lockClassStringFull = LockPinActivity.class.getName();
				break;
			case 2:
				lockClassStringFull = LockPatternActivity.class.getName();
				break;
		}
    	
		Intent defaultIntent = new Intent(Intent.ACTION_MAIN);
		defaultIntent.setClassName(this, lockClassStringFull);
		defaultIntent.addCategory( Intent.CATEGORY_HOME );
		defaultIntent.putExtra("extraIntent", extraIntent);
		startActivity (defaultIntent);

		//Close this activity
		finish();
    }
    
    /**
     * Maps "link" and any unrecognized string to 0, "pin" to 1 and "pattern" to 2, the indexes
     * startLockActivity switches on.
     */
    public static int lockTypeIndex(String str) {
    	int lockType = 0;
    	if (str.equals("link")) {
    		lockType = 0;
		}
		else if (str.equals("pin")) {
			lockType = 1;
		}
		else if (str.equals("pattern")) {
			lockType = 2;
		}
    	
    	return lockType;
    }
}
