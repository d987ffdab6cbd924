/*
 * Dialog button handler that cancels its own dialog, so any cancel listener set on that dialog
 * runs.
 */
package com.ixrotix.app.core;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final DividePreferenceActivity activity;

	CancelClickListener(DividePreferenceActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		dialog.cancel();
	}
}
