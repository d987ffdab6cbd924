/*
 * Dialog button listener that explicitly dismisses its dialog and does nothing more; it holds its
 * CreateAccount screen.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final CreateAccount account;

    DismissClickListener(CreateAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
