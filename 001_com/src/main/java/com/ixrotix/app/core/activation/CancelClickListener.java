/*
 * Handles the Cancel button of the apps dialog; onClick does nothing, so the install screen is not
 * opened.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AppsDownloadHandler handler;

    CancelClickListener(AppsDownloadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
