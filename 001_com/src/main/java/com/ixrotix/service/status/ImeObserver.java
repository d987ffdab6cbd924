/*
 * While registered, it receives input method change broadcasts, runs the IME wipe check into a
 * fresh alert state and shows a dialog from it. It then broadcasts POLICY_UPDATED with the
 * skipIMEWipe flag as PolicyExecutor holds it after the check.
 */
package com.ixrotix.service.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixrotix.policy.PolicyExecutor;

import ixrotix.alert.EmptyWarnAlertState;
import ixrotix.util.AlertDialogUtil;
import ixrotix.util.EtpLog;

public class ImeObserver extends BroadcastReceiver {
	
	private Context context;
	
	public ImeObserver(Context context) {
		this.context = context;
	}
	
	public void register() {
		EtpLog.info("ImeObserver", "register");
		final IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
		context.registerReceiver(this, pkgFilter);
    } 
	
	public void unregister() {
		EtpLog.info("ImeObserver", "unregister");
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		EtpLog.info("ImeObserver", "intent.getAction(): " + intent.getAction());
		// onReceive runs for whatever the filter lets through, so the action is checked again
		// here; any other action is ignored.
		if (intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
			
			EmptyWarnAlertState warnAlertState = new EmptyWarnAlertState();
			
			PolicyExecutor.checkImeWipe(this.context, warnAlertState);
			
			AlertDialogUtil.showAlertDialog(this.context, warnAlertState, false, null);
			
			Intent aIntent = new Intent("com.ixrotix.intent.action.POLICY_UPDATED");
        	EtpLog.info("ImeObserver", "sendBroadcast(): " + aIntent.getAction());
        	// Read after checkImeWipe, so receivers see the flag as the check left it.
        	aIntent.putExtra("skipIMEWipe", PolicyExecutor.skipIMEWipe);
        	context.sendBroadcast(aIntent);
		}		
	}
	
	
}
