package com.ixrotix.app.browser;

import com.ixrotix.divide.enterprise.R;

/** Choice lists of the browser settings. */
public final class ChoiceArrayResources {
    public static final int textSizeEntries = R.array.browser_text_size_entries;
    public static final int textSizeValues = R.array.browser_text_size_values;
    public static final int defaultZoomEntries = R.array.browser_default_zoom_entries;
    public static final int defaultZoomValues = R.array.browser_default_zoom_values;

    private ChoiceArrayResources() {
    }
}
