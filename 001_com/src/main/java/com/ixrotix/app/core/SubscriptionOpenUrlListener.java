/*
 * Dialog button handler that leaves ETP mode, opens the upgrade URL from string resources with a
 * view intent, dismisses the dialog and finishes the subscription screen.
 */
package com.ixrotix.app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ixrotix.util.EtpCoreUtil;

class SubscriptionOpenUrlListener implements DialogInterface.OnClickListener {
	final EtpSubscriptionUI ui;

	SubscriptionOpenUrlListener(EtpSubscriptionUI u) {
		ui = u;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		EtpCoreUtil.setEtpMode(ui, false);
		String url = ui.getString(AppStrings.upgradeUrl);
		
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		ui.startActivity(intent);
		dialog.dismiss();		

		ui.finish();
	}

};
