package ixrotix.webkit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's WebView, on which the mail body and HTML viewers build. */
public class ModifiedCABWebView extends WebView {
    public ModifiedCABWebView(Context context) {
        super(context);
    }

    public ModifiedCABWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModifiedCABWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
