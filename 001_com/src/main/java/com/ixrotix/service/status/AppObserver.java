/*
 * While registered, it listens for package install and removal, refreshes the installed package
 * list and runs whitelist and blacklist wipe checks into one shared alert state. It then shows a
 * single dialog for both checks and broadcasts POLICY_UPDATED carrying the skip flags that
 * PolicyExecutor holds after the checks. register and unregister act on the stored context and
 * must be paired.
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
import ixrotix.util.PolicyChecks;

public class AppObserver extends BroadcastReceiver{
	
	private Context context;
	
	public AppObserver(Context context) {
		this.context = context;
	}
	
	public void register() {
		EtpLog.info("AppObserver", "register");
		final IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		pkgFilter.addDataScheme("package");
		context.registerReceiver(this, pkgFilter);
    } 
	
	public void unregister() {
		EtpLog.info("AppObserver", "unregister");
		context.unregisterReceiver(this);
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	EtpLog.info("AppObserver", "intent.getAction(): " + intent.getAction());
    	if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
    		
    		EmptyWarnAlertState warnAlertState = new EmptyWarnAlertState();
    		
    		// Runs ahead of both checks, and uses the callback's context while the checks use the
    		// stored one.
    		PolicyChecks.refreshInstalledPackages(context);
    		PolicyExecutor.checkWhitelistWipe(this.context, warnAlertState);
    		PolicyExecutor.checkBlacklistWipe(this.context, warnAlertState);
    		
    		AlertDialogUtil.showAlertDialog(this.context, warnAlertState, false, null);
    		
    		Intent aIntent = new Intent("com.ixrotix.intent.action.POLICY_UPDATED");
        	EtpLog.info("AppObserver", "sendBroadcast(): " + aIntent.getAction());
        	// The flags are read after both checks have run, so the broadcast carries the values
        	// those checks left.
        	aIntent.putExtra("skipWhitelistAppWipe", PolicyExecutor.skipWhitelistAppWipe);
        	aIntent.putExtra("skipBlacklistAppWipe", PolicyExecutor.skipBlacklistAppWipe);
        	context.sendBroadcast(aIntent);
		}
    }
}
