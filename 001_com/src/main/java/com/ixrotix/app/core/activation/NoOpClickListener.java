/*
 * Button listener with an empty onClick, for dialogs where the dialog's own dismiss-on-click is
 * the only action needed.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final CreateAccountResultHandler handler;

    NoOpClickListener(CreateAccountResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
