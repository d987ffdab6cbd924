/*
 * Closes the clicked dialog through dismiss, so no cancel listener fires and the settings activity
 * keeps running.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final OofMessageSettings settings;

    DismissDialogListener2(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
