/*
 * Runs the Box login flow. The API key from the intent creates the client, and a ticket is
 * requested. The login page for that ticket is shown in a web view, and each finished page
 * triggers a token request. Ticket and token requests each get up to five attempts, and the
 * listener classes post retries on a Handler. The activity ends with result 1 and a "token" extra
 * on success, or with result 2 when the key is missing or the ticket fails.
 */
package com.ixrotix.app.files.ext.box.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.box.androidlib.a_2;
import com.ixrotix.app.files.LayoutIds;
import com.ixrotix.app.files.ViewIds;

import ixrotix.util.AnalyticsTracker;
import ixrotix.util.ScreenPaths;

public class BoxAuthentication extends Activity {
	
	private a_2 boxClient;
	private String apiKey;
	private boolean resultSent = false;
	private boolean tokenReceived = false;
	WebView webView;
	View loadingView;
	
	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		
		Intent intent = getIntent();

		apiKey = intent.getStringExtra("api_key");
		if (apiKey != null) apiKey = apiKey.trim();
		
		// A key that is null or only whitespace finishes the activity at once with result 2,
		// before any layout or client exists.
		if (apiKey == null || apiKey.length() == 0) {
			setResult(2);
			finish();
			return;
		}
		
		setContentView(LayoutIds.boxAuthentication);
		
		this.getWindow().clearFlags(134217728);
		
		boxClient = a_2.a(apiKey);
		requestTicket(0);
	}
	
	void loadAuthPage(final String ticket) {
		String authUrl = "https://m.box.net/api/1.0/auth/" + ticket;
		// The views are looked up here, before BoxAuthWebClient is installed below, so its
		// callbacks can rely on them.
		webView = (WebView) findViewById(ViewIds.webView);
		loadingView = findViewById(ViewIds.loadingView);
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.getSettings().setJavaScriptEnabled(true);
		

		webView.setWebViewClient(new BoxAuthWebClient(this, ticket));
		webView.loadUrl(authUrl);
	}
	
	final void finishWithError() {
		setResult(2);
		finish();
	}
	
	// Gives up silently after five attempts.
	void requestTicket(final int attempt) {
		
		if (attempt < 5) {
		
			// new Handler() binds to the calling thread's looper, so retries run on the thread
			// that made this call.
			final Handler handler = new Handler();
		
			boxClient.a(new AuthTicketListener(this, handler, attempt));
		
		}
		
	}
	
	final void requestAuthToken(final String ticket, final int attempt) {

		if (attempt < 5) {

			final Handler handler = new Handler();

			boxClient.a(ticket, new AuthTokenListener(this, handler, ticket, attempt));

		}

	}
	
	final void finishWithToken(String token) {
		
		tokenReceived = true;
		
		// This guard matters because every finished page starts a new token chain, which could
		// succeed more than once.
		if (!resultSent) {
			
			resultSent = true;
			
			Intent data = new Intent();
			data.putExtra("token", token);
			setResult(1, data);
			finish();
			
		}
		
	}

	@Override
	public void onStop() {
		// A page view is tracked only when the activity stops before any token has arrived.
		if (!tokenReceived) {
			AnalyticsTracker.trackPageView(this, ScreenPaths.quitBoxLoginPath);
		}
		super.onStop();
	}
	
}
