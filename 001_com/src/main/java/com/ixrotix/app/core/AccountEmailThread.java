/*
 * Background thread started from the skip handler that reads the stored account email from
 * SettingsStore and asks SubscriptionUtil to check for a subscription update, ignoring server and
 * subscription failures.
 */
package com.ixrotix.app.core;

import ixrotix.data.SettingsStore;
import ixrotix.util.ServerResponseException;
import ixrotix.util.SubscriptionException;
import ixrotix.util.SubscriptionUtil;

class AccountEmailThread extends Thread {
	final SubscriptionSkipListener skipListener;

	AccountEmailThread(SubscriptionSkipListener skipListener) {
		this.skipListener = skipListener;
	}

	@Override
	public void run() {
		// The default is null, so the email passed on may be null when no account email was ever
		// stored.
		String email = SettingsStore.getString(skipListener.ui, "com.ixrotix.app.launcher.etp_account_email", null);
		try {
			SubscriptionUtil.checkSubscriptionUpdate(skipListener.ui, email);
		} catch (ServerResponseException e) {
		} catch (SubscriptionException e1) {
		}
	}
}
