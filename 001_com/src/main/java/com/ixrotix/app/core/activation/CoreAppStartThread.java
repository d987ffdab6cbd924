/*
 * Runs CoreApplication.verifySignature for the activity on a separate thread, so the thread that
 * starts it does not wait for the result.
 */
package com.ixrotix.app.core.activation;

import com.ixrotix.app.core.CoreApplication;

class CoreAppStartThread extends Thread {
	final DownloadApps owner;

	CoreAppStartThread(DownloadApps owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		CoreApplication.verifySignature(owner);
	}
}
