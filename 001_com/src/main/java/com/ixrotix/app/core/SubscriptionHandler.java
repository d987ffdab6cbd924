/*
 * Maps message codes from the subscription flow to UI outcomes on the handler's thread. Code 1,
 * sent by SubscriptionStatusThread when the subscription has expired, shows the confirm dialog.
 * Code 0 starts the ETP launcher. Code 2, sent on dialog cancel, turns ETP mode off and starts the
 * default launcher.
 */
package com.ixrotix.app.core;

import android.os.Handler;
import android.os.Message;

import ixrotix.util.EtpCoreUtil;
import ixrotix.util.LauncherIntents;

class SubscriptionHandler extends Handler {
	final EtpSubscriptionUI ui;

	SubscriptionHandler(EtpSubscriptionUI u) {
		ui = u;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			try {
				// show dialog
				ui.progressDialog.dismiss();
				ui.showConfirmDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (msg.what == 0) {
			// A failed dismiss is only logged, so the launcher switch and finish still happen.
			try {
				ui.progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// start ETP
			LauncherIntents.startEtpLauncher(ui);
			ui.finish();
		} else if (msg.what == 2) {
			// cancel the operation
			try {
				ui.progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			EtpCoreUtil.setEtpMode(ui, false);
			LauncherIntents.startDefaultLauncher(ui);
			ui.finish();
		}
	}
};
