/*
 * Runs the next token request for the same ticket, with the attempt count raised by one, when the
 * listener's handler fires it.
 */
package com.ixrotix.app.files.ext.box.ui;

class AuthTokenRetryRunnable implements Runnable {

	final AuthTokenListener parent;

	AuthTokenRetryRunnable(AuthTokenListener parent) { this.parent = parent; }

	@Override
	public void run() {

		parent.authentication.requestAuthToken(parent.ticket, parent.attempt + 1);

	}

}
