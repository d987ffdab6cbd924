/*
 * Completion callback passed to AccountManager.removeAccount for each account removed during a
 * wipe; it keeps the executor that created it.
 */
package com.ixrotix.app.core;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

class RemoveAccountCallback implements AccountManagerCallback {
	final WipeExecutor executor;

	RemoveAccountCallback(WipeExecutor executor) {
		this.executor = executor;
	}

	@Override
	public void run(AccountManagerFuture arg0) {         	
	}				
};
