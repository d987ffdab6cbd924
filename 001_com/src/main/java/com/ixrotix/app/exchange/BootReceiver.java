/*
 * On every broadcast it receives, logs the call and starts the email sync service, but only when
 * AccountStatus reports the account as enabled; otherwise it does nothing.
 */
package com.ixrotix.app.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrotix.app.email.EmailSyncHelper;

import ixrotix.data.AccountStatus;
import ixrotix.util.EtpLog;

/**
 * Starts email syncing on boot when the account is enabled.
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EtpLog.debug("Exchange", "BootReceiver onReceive");
		if (AccountStatus.isEnabled(context)) {
			EmailSyncHelper.startSyncService(context);
		}
	}
}
