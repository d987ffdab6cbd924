/*
 * Turns cancelling the subscription dialog into message 2 on the UI handler, which dismisses
 * progress, leaves ETP mode and opens the default launcher.
 */
package com.ixrotix.app.core;

import android.content.DialogInterface;

class SubscriptionCancelListener implements DialogInterface.OnCancelListener {
	final EtpSubscriptionUI ui;

	SubscriptionCancelListener(EtpSubscriptionUI u) {
		ui = u;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		ui.handler.sendEmptyMessage(2);
	}

};
