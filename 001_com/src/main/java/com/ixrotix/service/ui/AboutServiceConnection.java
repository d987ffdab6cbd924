/*
 * Fills the About screen once the agent service binds. It wraps the binder as IEtpAgentService and
 * stores it on the activity so the other listeners can use it. It then reads the configured email,
 * connection state and link state into the activity's labels. A RemoteException during these reads
 * leaves the labels already set and shows a service error on the account label.
 */
package com.ixrotix.service.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.service.EtpAgentServiceStub;

/**
 * A class representing a connection with service.
 * Used in AboutActivity
 * 
 */
class AboutServiceConnection implements ServiceConnection {
	final AboutActivity activity;
	
	AboutServiceConnection(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		activity.service = EtpAgentServiceStub.asInterface(service);
		try {
			String email = activity.service.getConfiguredEmail();
			// An empty email shows the no-email text instead of a blank field.
			if (email.equals(""))
				activity.emailText.setText(activity.getString(StringIds.no_email));
			else
				activity.emailText.setText(email);
			
			activity.accountLabel.setText(activity.getString(StringIds.account_label));
			
			activity.connectionStatus.setText(activity.service.isConnected() ? StringIds.connected : StringIds.disconnected);
			activity.linkStatus.setText(activity.service.isLinkEstablished() ? StringIds.link_established : StringIds.link_broken);
			
		} catch (RemoteException e) {
			e.printStackTrace();
			activity.accountLabel.setText(StringIds.service_error);
		}
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The service is cleared only when the account label exists, that is, after onCreate has
		// found the views.
		if (activity.accountLabel != null) {
			activity.accountLabel.setText(StringIds.service_disconnected);
			activity.service = null;
		}
	}
}
