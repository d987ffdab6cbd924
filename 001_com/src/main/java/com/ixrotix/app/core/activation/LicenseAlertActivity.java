/*
 * Shows a web page in a WebView. launch puts the url and a dialog title into the intent; onCreate
 * reads them back, loads the url, and gives the title to LicenseWebViewClient.
 */
package com.ixrotix.app.core.activation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

public class LicenseAlertActivity extends Activity {

	private WebView webView;

	public static void launch(Activity parentActivity, String url, String dialogTitle) {
		Intent intent = new Intent();
		intent.setClass(parentActivity, LicenseAlertActivity.class);
		intent.putExtra("url", url);		
		intent.putExtra("dialogTitle", dialogTitle);		
		parentActivity.startActivity(intent);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.licenseAlert);
		// setTitle takes the string resource id here, and the activity resolves it to the text.
		setTitle(AppStrings.licenseTitle);

		String url = getIntent().getStringExtra("url");
		String dialogTitle = getIntent().getStringExtra("dialogTitle");

		webView = (WebView) findViewById(ViewIds.licenseWebView);

		webView.getSettings().setSupportZoom(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);
		// The dialogTitle extra goes only to the client; the window title comes from the resource
		// above.
		webView.setWebViewClient(new LicenseWebViewClient(this, dialogTitle));

	}

}
