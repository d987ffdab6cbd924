/*
 * Broadcast receiver that calls PolicyStore.loadPolicies with the receiving context each time a
 * policy update broadcast arrives.
 */
package com.ixrotix.app.divide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.data.PolicyStore;

class PolicyUpdatedReceiver extends BroadcastReceiver {

	final DivideApplication app;

	PolicyUpdatedReceiver(DivideApplication app) {
		this.app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PolicyStore.loadPolicies(context);
	}

}
