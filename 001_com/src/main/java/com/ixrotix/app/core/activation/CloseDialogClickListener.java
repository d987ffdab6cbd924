/*
 * Dialog button listener that dismisses the clicked dialog and does nothing else; it keeps a
 * reference to its CreateAccount screen.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class CloseDialogClickListener implements DialogInterface.OnClickListener {
    final CreateAccount account;

    CloseDialogClickListener(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
