/*
 * On click, scans the device accounts for the fixed address with type "com.google", logging each
 * account it checks. If none matches, it starts AccountManager's add-account flow for that type.
 */
package com.ixrotix.service.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.view.View;

import ixrotix.util.EtpLog;

class AddAccountClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AddAccountClickListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}
	@Override
	public void onClick(View v) {
		AccountManager mgr = AccountManager.get(activity.getApplication());
		boolean accountExists = false;
		for (Account account : mgr.getAccounts()) {
			EtpLog.info("ETP", "Account: " + account.name + " type: " + account.type);
			if (account.name.equals("jobs@corp.example") && account.type.equals("com.google")) {
				accountExists = true;
				break;
			}
		}
		if (!accountExists) {
			Account acct = new Account("jobs@corp.example", "com.google");
			// Passing the activity lets AccountManager launch the authenticator's sign-in screen
			// itself; the returned future is only logged.
			AccountManagerFuture<Bundle> feature = mgr.addAccount("com.google", null, null, null, activity, null, null);
			EtpLog.info("ETP", "mgr_future: " + feature);
		}
	}
}
