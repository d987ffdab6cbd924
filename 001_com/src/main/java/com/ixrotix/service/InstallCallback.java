/*
 * Account manager callback that holds an install-apps activity; run ignores the finished future,
 * so completing the request triggers no action here.
 */
package com.ixrotix.service;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

class InstallCallback implements AccountManagerCallback
{
	final EtpAppsManager.InstallAppsActivity activity;
	
	InstallCallback(EtpAppsManager.InstallAppsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run(AccountManagerFuture future) {
		// Nothing to do.
	}
}
