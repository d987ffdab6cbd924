/*
 * Negative button of the license confirmation dialog; it only cancels the dialog and leaves the
 * license activity open.
 */
package com.ixrotix.app.installer;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final LicenseConfirmClickListener outer;

    CancelDialogListener(LicenseConfirmClickListener outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
