/*
 * Handles cancellation of the offline store dialog in RateGoMarket by posting the rate
 * notification again and closing that activity.
 */
package com.ixrotix.rate;

import android.content.DialogInterface;

class GoMarketCancelListener implements DialogInterface.OnCancelListener {

	final RateGoMarket market;
	final RateManager rateManager;

	GoMarketCancelListener(final RateGoMarket market, final RateManager rateManager) {
		this.market = market;
		this.rateManager = rateManager;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		rateManager.showRateNotification();
		market.finish();
	}
}
