/*
 * Binds the About activity to the agent service with the same intent and connection object used in
 * onCreate, so AboutServiceConnection refreshes the labels again when the bind completes.
 */
package com.ixrotix.service.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class BindServiceClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	BindServiceClickListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}
	@Override
	public void onClick(View v) {
		Intent aboutScreenIntent = new Intent("com.ixrotix.service.IEtpAgentService").setPackage(ixrotix.ServiceNames.primaryName);
		activity.bindService(aboutScreenIntent, activity.serviceConnection, Context.BIND_AUTO_CREATE);
	}
}
