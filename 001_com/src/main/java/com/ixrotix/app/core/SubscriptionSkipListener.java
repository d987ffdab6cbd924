/*
 * Skip button handler that leaves ETP mode, returns to the default launcher and finishes the
 * screen. It then starts AccountEmailThread, which reaches the UI through this listener, for a
 * background subscription check.
 */
package com.ixrotix.app.core;

import android.content.DialogInterface;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.LauncherIntents;

class SubscriptionSkipListener implements DialogInterface.OnClickListener {
	final EtpSubscriptionUI ui;

	SubscriptionSkipListener(EtpSubscriptionUI u) {
		ui = u;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		EtpCoreUtil.setEtpMode(ui, false);
		LauncherIntents.startDefaultLauncher(ui);
		ui.finish();
		new AccountEmailThread(this).start();

		dialog.dismiss();
	}
}
