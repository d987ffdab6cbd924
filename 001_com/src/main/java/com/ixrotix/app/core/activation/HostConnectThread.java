/*
 * Verifies the mail host using the host type already stored in setupInfo and calls the matching
 * callback on the dialog. For IMAP and POP3 it first sleeps in 300 ms steps until the service
 * connection has set checkService.
 */
package com.ixrotix.app.core.activation;

import ixrotix.util.EtpLog;

class HostConnectThread extends Thread {
	final ConnectionResultHandler owner;

	HostConnectThread(ConnectionResultHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		switch (owner.owner.setupInfo.hostType) {
		case EXCHANGE: {
			owner.owner.onEmailVerified(true);
			break;
		}
		case IMAP: {
			// This wait does not check whether binding succeeded, so it lasts until checkService
			// is set.
			while (owner.owner.checkService == null) {
				try {
					EtpLog.info(AccountCreationDialog.TAG, "sleep");
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (owner.owner.checkService == null) {
				throw new IllegalStateException("Cannot connect to service");
			} else {
				owner.owner.onImapVerified(true);
			}
			break;
		}
		case POP3: {
			while (owner.owner.checkService == null) {
				try {
					EtpLog.info(AccountCreationDialog.TAG, "sleep");
					sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (owner.owner.checkService == null) {
				throw new IllegalStateException("Cannot connect to service");
			} else {
				owner.owner.onPop3Verified(true);
			}
			break;
		}
		// AUTO ends the thread with an exception, and no callback is called.
		case AUTO:
			throw new IllegalStateException("hostType == auto");
		}
	}
}
