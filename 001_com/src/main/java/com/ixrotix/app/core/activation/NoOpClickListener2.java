/*
 * Cancel handler for the retry dialog; it does nothing itself, and the dialog closes on its own,
 * as AlertDialog buttons do.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final ConfirmRetryHandler owner;

    NoOpClickListener2(ConfirmRetryHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
    }
}
