/*
 * Maps the rate dialog's two buttons to actions on RateDialogActivity, with the mode deciding
 * whether a refusal is stored.
 */
package com.ixrotix.rate;

import android.content.DialogInterface;

import ixrotix.util.EtpLog;

class RateDialogClickListener implements DialogInterface.OnClickListener {

	final RateDialogActivity activity;
	final int mode;

	RateDialogClickListener(final RateDialogActivity activity, final int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which) {
		switch (which) {
		// A refusal in mode 1 only closes the dialog and leaves no flag behind; mode 2 also
		// records not to ask again.
		case DialogInterface.BUTTON_NEGATIVE :
			EtpLog.debug("RATE_DIALOG", "Users reject to rate our app");
			activity.finish();
			dialog.dismiss();
			
			if (this.mode == 2) {
				// negative for twenty only
				this.activity.dontRateAgain();
			}
			break;
		case DialogInterface.BUTTON_POSITIVE :
			EtpLog.debug("RATE_DIALOG", "Users wants to rate our app");
			// The flag is stored before the market opens, so it stays set even when openMarket
			// logs a failure.
			this.activity.dontRateAgain();
			this.activity.openMarket();
			this.activity.finish();
			dialog.dismiss();
			break;
		}
	}
}
