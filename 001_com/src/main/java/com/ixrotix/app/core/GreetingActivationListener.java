/*
 * Click handler on the greeting screen that opens the activation screen in a new task and then
 * finishes the greeting activity, so it is removed from the back stack.
 */
package com.ixrotix.app.core;

import android.content.Intent;
import android.view.View;

import com.ixrotix.app.core.activation.ActivationActivity;

class GreetingActivationListener implements View.OnClickListener {
	final GreetingActivity activity;

	GreetingActivationListener(GreetingActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		Intent activationIntent = new Intent();
		activationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activationIntent.setClass(activity, ActivationActivity.class);
		activity.startActivity(activationIntent);
		activity.finish();
	}
}
