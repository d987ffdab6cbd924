/*
 * Calls the dialog's onPositive when the positive button is pressed. The callback is looked up at
 * click time, and a null callback makes the press do nothing.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialogFragment dialog;

    PositiveClickListener(ConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(dialog.callback != null) {
            dialog.callback.onPositive();
        }
    }
}
