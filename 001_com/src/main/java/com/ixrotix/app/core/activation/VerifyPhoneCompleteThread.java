/*
 * Calls startVerifyThread on the dialog from a new thread, started once phone verification has
 * passed.
 */
package com.ixrotix.app.core.activation;

class VerifyPhoneCompleteThread extends Thread {
	final VerifyPhoneFinishHandler owner;

	VerifyPhoneCompleteThread(VerifyPhoneFinishHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.startVerifyThread();
	}
}
