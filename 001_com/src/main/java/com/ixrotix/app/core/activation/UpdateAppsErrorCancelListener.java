/*
 * Cancel button of the update-failed dialog; its click body is empty, so the button only closes
 * the dialog, which cannot be cancelled any other way.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class UpdateAppsErrorCancelListener implements DialogInterface.OnClickListener {
    final UpdateAppsErrorHandler errorHandler;

    UpdateAppsErrorCancelListener(UpdateAppsErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
