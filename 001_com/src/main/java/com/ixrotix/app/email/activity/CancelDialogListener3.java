/*
 * Cancels the dialog on a button click, which also fires any cancel listener set on it before it
 * closes.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener {
    final OofMessageSettings settings;

    CancelDialogListener3(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
