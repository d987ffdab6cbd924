package com.ixrotix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that shows the licence agreement in installer.LicenseAlertActivity's layout.
 */
public class LicenseWebView extends WebView {

    public LicenseWebView(Context context) {
        super(context);
    }

    public LicenseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
