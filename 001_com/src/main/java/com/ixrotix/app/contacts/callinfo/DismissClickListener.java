/*
 * Closes the CallBlockDialog it was given when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.ixrotix.app.contacts.callinfo;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final CallBlockDialog dialog;
	DismissClickListener(CallBlockDialog dialog) {this.dialog = dialog; }

	@Override
	public void onClick(DialogInterface dialogInterface, int position) {
		dialog.finish();
	}
}
