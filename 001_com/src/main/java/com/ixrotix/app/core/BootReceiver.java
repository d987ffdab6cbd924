/*
 * When the activation check passes, it logs and flushes a boot event, then broadcasts the
 * launcher's POST_NOTIFICATION action so the notification is posted again. Each step builds its
 * own ActivationChecker and repeats the check, so both run only while activated.
 */
package com.ixrotix.app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrotix.service.ActivationChecker;

import ixrotix.util.EventLogger;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (new ActivationChecker(context).isActivated() ) {	
			EventLogger logger = new EventLogger(context, getClass(), EventLogger.DEFAULT_TYPE);
			logger.log("onReceive", "onBootReceive");
			logger.flush();
		}
		if (new ActivationChecker(context).isActivated() )
		{
			context.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.POST_NOTIFICATION"));
		}
	}
}
