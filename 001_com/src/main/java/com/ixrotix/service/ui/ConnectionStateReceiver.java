/*
 * Keeps the About screen's connection and link labels current by mapping each of four status
 * broadcast actions to its matching text. Any other action leaves the labels unchanged. It writes
 * to the activity's views, so it must be registered only while they exist; the activity
 * unregisters it in onDestroy.
 */
package com.ixrotix.service.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrotix.app.launcher.StringIds;

class ConnectionStateReceiver extends BroadcastReceiver {
	final AboutActivity activity;
	
	ConnectionStateReceiver(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("ixrotix.xmpp.connected")) {
			activity.connectionStatus.setText(StringIds.connected);
		}
		else if (intent.getAction().equals("ixrotix.xmpp.disconnected")) {
			activity.connectionStatus.setText(StringIds.disconnected);
		}
		else if (intent.getAction().equals("ixrotix.link.established")) {
			activity.linkStatus.setText(StringIds.link_established);
		}
		else if (intent.getAction().equals("ixrotix.link.broken")) {
			activity.linkStatus.setText(StringIds.link_broken);;
		}
	}
}
