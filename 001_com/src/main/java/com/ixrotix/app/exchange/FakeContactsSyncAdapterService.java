/*
 * Lazily creates one shared contacts sync adapter and hands out its binder only while the account
 * is enabled, returning null otherwise.
 */
package com.ixrotix.app.exchange;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ixrotix.data.AccountStatus;

/**
 * Service for the EAS account-based SyncAdapter framework
 */
public class FakeContactsSyncAdapterService extends Service {
	private static FakeContactsSyncAdapter syncAdapter = null;
	private static final Object lock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
		// The lock makes the static adapter get built once even if onCreate runs more than once.
		synchronized (lock) {
			if (syncAdapter == null) {
				syncAdapter = new FakeContactsSyncAdapter(getApplicationContext());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (!AccountStatus.isEnabled(this)) {
			return null;
		} else {
			return syncAdapter.getSyncAdapterBinder();
		}
	}
}
