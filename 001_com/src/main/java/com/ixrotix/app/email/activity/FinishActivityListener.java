/*
 * Closes the whole settings activity when a dialog button is clicked, not just the dialog.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final OofMessageSettings settings;

    FinishActivityListener(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.finish();
    }
}
