/*
 * Refreshes the subscription from the server for the stored account email, ignoring failures. It
 * then reports the expiry check to the UI handler: 0 when the subscription is still valid, 1 when
 * it has expired.
 */
package com.ixrotix.app.core;

import ixrotix.data.SettingsStore;
import ixrotix.util.ServerResponseException;
import ixrotix.util.SubscriptionException;
import ixrotix.util.SubscriptionUtil;

class SubscriptionStatusThread extends Thread {
	final EtpSubscriptionUI ui;

	SubscriptionStatusThread(EtpSubscriptionUI u) {
		ui = u;
	}

	@Override
	public void run() {
		String email = SettingsStore.getString(ui, "com.ixrotix.app.launcher.etp_account_email", null);
		
		
		try {
			SubscriptionUtil.checkSubscriptionUpdate(ui, email);
		} catch (ServerResponseException e) {
		} catch (SubscriptionException e) {
		}
		
		if (!SubscriptionUtil.isSubscriptionExpired(ui)) {
			ui.handler.sendEmptyMessage(0);
		} else {
			ui.handler.sendEmptyMessage(1);
		}
	}
}
