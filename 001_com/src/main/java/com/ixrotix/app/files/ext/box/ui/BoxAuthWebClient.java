/*
 * Controls what the login page shows. While a page loads, the loading view replaces the web view.
 * Each finished page swaps them back and starts a token request for the ticket given at
 * construction. Market links are passed to the system.
 */
package com.ixrotix.app.files.ext.box.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BoxAuthWebClient extends WebViewClient {

	final BoxAuthentication authentication;
	final String ticket;

	BoxAuthWebClient(BoxAuthentication authentication, String ticket) {
		this.authentication = authentication;
		this.ticket = ticket;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
		authentication.loadingView.setVisibility(View.VISIBLE);
		authentication.webView.setVisibility(View.GONE);

	}

	@Override
	public void onPageFinished(WebView view, String url) {

		authentication.loadingView.setVisibility(View.GONE);
		authentication.webView.setVisibility(View.VISIBLE);

		// Every finished page restarts the token chain at attempt 0. finishWithToken stops a
		// second success from setting the result twice.
		authentication.requestAuthToken(ticket, 0);

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean result = false;

		// Market links are handed to the system instead of the web view.
		if (url != null && url.startsWith("market://")) {

			Context context = view.getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);

			// Returning true stops the web view from loading the link itself. Returning false lets
			// it load any other URL.
			result = true;

		}

		return result;
	}

}
