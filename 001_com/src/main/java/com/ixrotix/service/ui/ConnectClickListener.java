/*
 * Asks the bound agent service to connect. Nothing happens while the activity has no service, and
 * a remote failure is only printed.
 */
package com.ixrotix.service.ui;

import android.os.RemoteException;
import android.view.View;

class ConnectClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	ConnectClickListener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}
	@Override
	public void onClick(View v) {
			try {
				if (activity.service != null) activity.service.connect();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
}
