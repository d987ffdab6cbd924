/*
 * Dialog button listener that finishes the license activity; the dialog and button id are ignored.
 */
package com.ixrotix.app.installer;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final LicenseAlertActivity activity;

    FinishDialogListener(LicenseAlertActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
