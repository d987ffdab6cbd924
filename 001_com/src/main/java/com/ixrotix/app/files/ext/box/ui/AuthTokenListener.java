/*
 * Handles the result of a token request for a known ticket. The status get_auth_token_ok with a
 * non-null user passes user.a() to finishWithToken as the token. An unknown HTTP response code
 * retries the same ticket after 500 ms through AuthTokenRetryRunnable.
 */
package com.ixrotix.app.files.ext.box.ui;

import android.os.Handler;

import java.io.IOException;

class AuthTokenListener implements com.box.androidlib.c.d {

	final int attempt;
	final String ticket;
	final Handler handler;
	final BoxAuthentication authentication;

	AuthTokenListener(BoxAuthentication authentication, Handler handler, String ticket, int attempt) {
		this.authentication = authentication;
		this.handler = handler;
		this.ticket = ticket;
		this.attempt = attempt;
	}

	@Override
	public void a(com.box.androidlib.a.d user, String status) {

		if (status.equals("get_auth_token_ok") && user != null) {

			authentication.finishWithToken(user.a());

		} else if (status.equals("error_unknown_http_response_code") || status.equals("unknown_http_response_code")) {

			handler.postDelayed(new AuthTokenRetryRunnable(this), 500);

		}

	}

	@Override
	public void a(IOException e) {

		e.printStackTrace();

		// Unlike a ticket failure, an IOException does not finish the activity. It counts as one
		// more attempt, so a chain started at attempt 0 makes at most five requests.
		handler.postDelayed(new AuthTokenRetryRunnable(this), 500);

	}

}
