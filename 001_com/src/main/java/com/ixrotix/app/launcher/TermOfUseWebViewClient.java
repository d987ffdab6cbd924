/*
 * WebView client for the terms page. It sets the activity title when a page finishes, sends mailto
 * links to an email intent, and loads every other URL in the same WebView.
 */
package com.ixrotix.app.launcher;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TermOfUseWebViewClient extends WebViewClient {

    final TermOfUse termOfUse;
    TermOfUseWebViewClient(TermOfUse termOfUse) {
        this.termOfUse = termOfUse;
    }

    @Override
    public void onPageFinished(WebView webview, String s) {
        termOfUse.setTitle(termOfUse.getString(StringIds.termOfUseTitle));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String s) {
        boolean flag = true;
        if(s.startsWith("mailto:")) {
            Intent intent = new Intent("ixrotix.intent.action.SEND");
            // The address is the second piece of a split on ':'. For example, "mailto:x" yields
            // "x".
            String orgEmail = s.split(":")[1];
            intent.putExtra("android.intent.extra.EMAIL", new String[] {
                    orgEmail
            });
            intent.setType("message/rfc822");
            termOfUse.startActivity(intent);
        } else {
            webview.loadUrl(s);
            flag = false;
        }
        // Returns true for mailto links, so the WebView does not try to load them itself.
        return flag;
    }
}
