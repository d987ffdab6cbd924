/*
 * Receives the binding result for the account-checking service and stores its interface proxy in
 * the dialog's checkService field, which the activation and host-connect threads poll before IMAP
 * or POP3 verification.
 */
package com.ixrotix.app.core.activation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixrotix.app.email.service.AccountCheckingServiceStub;

import ixrotix.util.EtpLog;

class AccountServiceConnection implements ServiceConnection {
	final AccountCreationDialog owner;

	AccountServiceConnection(AccountCreationDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		EtpLog.info(AccountCreationDialog.TAG,
				"Account checking service connected!");
		owner.checkService = AccountCheckingServiceStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
	}
}
