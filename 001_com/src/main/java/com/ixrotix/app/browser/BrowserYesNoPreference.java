package com.ixrotix.app.browser;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A confirmation setting (reset, clear data): a yes in its dialog is handed to the change listener
 * as Boolean.TRUE.
 */
public class BrowserYesNoPreference extends DialogPreference {

    public BrowserYesNoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            callChangeListener(Boolean.TRUE);
        }
    }
}
