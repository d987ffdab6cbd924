package com.ixrotix.app.email.activity;

import android.webkit.WebChromeClient;

/** The message body's chrome client; the platform defaults serve. */
class WebChromeClientImpl extends WebChromeClient {
    final MessageViewFragment fragment;

    WebChromeClientImpl(MessageViewFragment fragment) {
        this.fragment = fragment;
    }
}
