package com.ixrotix.app.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * The homepage setting, whose dialog can also take the page the browser shows now.
 */
public class BrowserHomepagePreference extends EditTextPreference {

    private String currentPage;

    public BrowserHomepagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page the browser shows, or null when it was opened without one. */
    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        if (currentPage != null) {
            builder.setNeutralButton(StringResources.useCurrentPage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callChangeListener(currentPage)) {
                        setText(currentPage);
                    }
                }
            });
        }
    }
}
