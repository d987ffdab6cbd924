/*
 * Dismisses the dialog when a button is clicked, without a cancel event, and leaves the settings
 * screen open.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
    final OofMessageSettings settings;

    DismissAlertListener(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
