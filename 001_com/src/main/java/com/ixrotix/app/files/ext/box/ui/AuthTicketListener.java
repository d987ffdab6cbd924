/*
 * Handles the result of a ticket request made by BoxAuthentication.requestTicket. The status
 * get_ticket_ok opens the login page for the ticket. An unknown HTTP response code schedules a
 * retry. Any other status, or an IOException, ends the activity with error result 2.
 */
package com.ixrotix.app.files.ext.box.ui;

import android.os.Handler;

import java.io.IOException;

class AuthTicketListener implements com.box.androidlib.c.e {

	final int attempt;
	final Handler handler;
	final BoxAuthentication authentication;

	AuthTicketListener(BoxAuthentication authentication, Handler handler, int attempt) {
		this.authentication = authentication;
		this.handler = handler;
		this.attempt = attempt;
	}

	@Override
	public void a(String ticket, String status) {
		
		if (status.equals("get_ticket_ok")) {

			authentication.loadAuthPage(ticket);

		} else if (status.equals("error_unknown_http_response_code") || status.equals("unknown_http_response_code")) {

			// The retry runs on the handler's thread after 500 ms, with the attempt count raised
			// by one.
			handler.postDelayed(new TicketRetryRunnable(this), 500);

		} else {
			authentication.finishWithError();
		}
		
	}

	@Override
	public void a(IOException e) {

		authentication.finishWithError();

	}

}
