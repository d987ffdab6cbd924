package com.ixrotix.app.email.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links in a message body: mailto: starts a message, maps go to the maps app, tel: to the
 * workspace dialer, the rest to the workspace browser.
 */
class WebViewClientImpl extends WebViewClient {
    final MessageViewFragment fragment;

    WebViewClientImpl(MessageViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (fragment.getActivity() == null || url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        String lower = url.toLowerCase();
        if (lower.startsWith("mailto:")) {
            intent.setClassName(fragment.getActivity(), MessageCompose.class.getName());
            intent.setAction(null);
            intent.putExtra(MessageCompose.EXTRA_TO, Uri.decode(url.substring(7).split("\\?")[0]));
        } else if (lower.startsWith("tel:")) {
            intent.setData(Uri.parse("etp" + url));
        } else if (MessageViewFragment.isMapUrl(url)) {
            intent.setPackage("com.google.android.apps.maps");
        } else {
            intent.setAction("ixrotix.intent.action.VIEW");
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            fragment.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
