/*
 * Negative-button listener for ActivationConfirmDialog that forwards the click to the dialog's
 * callback, which is read at click time and skipped when null.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ActivationConfirmDialog dialog;

    ConfirmClickListener(ActivationConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.callback != null) {
            dialog.callback.onConfirmed();
        }
    }
}
