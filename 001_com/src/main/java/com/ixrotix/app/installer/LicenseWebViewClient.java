/*
 * Drives the WebView that shows the license page. The activity's buttons are enabled once a page
 * finishes loading with no error, mail links go to an email app, and the first load error shows a
 * dialog that closes the activity.
 */
package com.ixrotix.app.installer;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.ViewIds;

class LicenseWebViewClient extends WebViewClient {
    final LicenseAlertActivity activity;
    /**
     * Set on the first load error and never reset, so it suppresses repeat error dialogs and keeps
     * a later onPageFinished from enabling the buttons.
     */
    boolean errorReported = false;

    LicenseWebViewClient(LicenseAlertActivity activity) {
        this.activity = activity;
    }

    public void onPageFinished(WebView view, String url) {
        // Views are only touched while the activity is resumed; 8 is View.GONE.
        if (!errorReported && activity.resumed) {
            activity.primaryButton.setEnabled(true);
            activity.secondaryButton.setEnabled(true);
            activity.findViewById(ViewIds.loadingView).setVisibility(8);
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            // The text between the first and second colon becomes the single recipient.
            String email = url.split(":")[1];
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{email});
            intent.setType("message/rfc822");
            activity.startActivity(intent);
            return true;
        }
        // Other links load into this same WebView.
        view.loadUrl(url);
        return false;
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.i("LicenseAlertActivity", "onReceivedError");
        if (!errorReported) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(AppStrings.pageLoadErrorMessage)).setTitle(activity.getString(AppStrings.pageLoadErrorTitle)).setCancelable(false).setPositiveButton(activity.getString(AppStrings.pageLoadErrorButton), new WebErrorDialogListener(this));
            builder.create().show();
        }
        errorReported = true;
    }
}
