/*
 * Runs the next ticket request, with the attempt count raised by one, when AuthTicketListener's
 * handler fires it.
 */
package com.ixrotix.app.files.ext.box.ui;

class TicketRetryRunnable implements Runnable {

	final AuthTicketListener parent;

	TicketRetryRunnable(AuthTicketListener parent) { this.parent = parent; }

	@Override
	public void run() {

		parent.authentication.requestTicket(parent.attempt + 1);

	}

}
