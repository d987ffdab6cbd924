package com.ixrotix.app.browser;

import com.ixrotix.divide.enterprise.R;

/** Strings of the browser settings. */
public final class StringResources {
    public static final int defaultTextEncoding = R.string.browser_default_text_encoding;
    public static final int useCurrentPage = R.string.browser_use_current_page;

    private StringResources() {
    }
}
