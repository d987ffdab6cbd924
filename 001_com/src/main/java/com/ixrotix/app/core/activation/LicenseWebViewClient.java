/*
 * WebView client for LicenseAlertActivity that sets the activity title to a fixed text once each
 * page finishes loading, and keeps followed links inside the same WebView.
 */
package com.ixrotix.app.core.activation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that updates the enclosing activity's title when finished.
 */
class LicenseWebViewClient extends WebViewClient {
    final LicenseAlertActivity activity;
    final String title;

    LicenseWebViewClient(LicenseAlertActivity licenseAlertActivity, String txt) {
        activity = licenseAlertActivity;
        title = txt;
    }

    @Override
    public void onPageFinished(WebView view, String url){
        activity.setTitle(title);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        // Returning false lets the WebView carry on handling the navigation itself.
        view.loadUrl(url);
        return false;
    }
}
