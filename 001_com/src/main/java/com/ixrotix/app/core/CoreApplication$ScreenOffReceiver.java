/*
 * When the screen turns off and the database key is set, it queues message 0 on the application's
 * handler. With screen lock enabled the message is sent only while no call is active, after the
 * stored launcher timeout. With screen lock disabled it is sent at once.
 */
package com.ixrotix.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.ixrotix.service.EtpCoreService;

import ixrotix.data.SettingsStore;
import ixrotix.util.EtpCoreUtil;

public class CoreApplication$ScreenOffReceiver extends BroadcastReceiver {
	final CoreApplication app;

	public CoreApplication$ScreenOffReceiver(CoreApplication app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if( EtpCoreService.getDatabaseKey(context).equals("") == false ) {
			if( EtpCoreUtil.isScreenLockEnabled(context) ) {
				TelephonyManager tm = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);

				if( tm.getCallState() == TelephonyManager.CALL_STATE_IDLE ) {
					// The timeout is a millisecond string that defaults to "0", which means no
					// delay; for example "30000" sends the message after 30 seconds. A non-numeric
					// value makes Integer.valueOf throw NumberFormatException.
					int outTimeout = Integer.valueOf(SettingsStore.getString(context, "com.ixrotix.app.etpsettings.launcher.launchertimeout", "0"));
					app.handler.sendEmptyMessageDelayed(0, outTimeout);
				}
			} else {
				app.handler.sendEmptyMessageDelayed(0, 0);
			}
		}
	}
}
