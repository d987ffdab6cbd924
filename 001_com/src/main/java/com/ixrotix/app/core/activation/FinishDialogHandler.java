/*
 * Shows a non-cancelable dialog with the finish message on any incoming message; its only button
 * hands control to FinishClickListener, which reopens activation and closes the activity.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;

class FinishDialogHandler extends Handler {
	final DownloadApps owner;

	FinishDialogHandler(DownloadApps owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		new AlertDialog.Builder(owner)
				.setMessage(owner.getString(AppStrings.FINISH_MESSAGE))
				.setCancelable(false)
				.setPositiveButton(AppStrings.OK_BUTTON,
						new FinishClickListener(this)).create().show();
	}
}
