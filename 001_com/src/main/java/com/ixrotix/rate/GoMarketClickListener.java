/*
 * Handles the positive button of RateGoMarket's offline dialog by reposting the rate notification,
 * whose tap reopens RateGoMarket, then closing the activity and the dialog.
 */
package com.ixrotix.rate;

import android.content.DialogInterface;

class GoMarketClickListener implements DialogInterface.OnClickListener {

	final RateGoMarket market;
	final RateManager rateManager;

	GoMarketClickListener(final RateGoMarket market, final RateManager rateManager) {
		this.market = market;
		this.rateManager = rateManager;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which) {
		// Any other button is ignored; RateGoMarket gives its dialog only a positive button.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE :
				rateManager.showRateNotification();
				market.finish();
				dialog.dismiss();
				break;
		}
	}
}
