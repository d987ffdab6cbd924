/*
 * Dialog button listener that closes the license activity it was built with, whatever dialog or
 * button id triggered it.
 */
package com.ixrotix.app.installer;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnClickListener {
    final LicenseAlertActivity activity;

    DismissFinishListener(LicenseAlertActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        activity.finish();
    }
}
