/*
 * Handles the Proceed button of the apps dialog by opening the install-apps screen through the
 * handler's DownloadApps reference.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class ProceedClickListener implements DialogInterface.OnClickListener {
    final AppsDownloadHandler handler;

    ProceedClickListener(AppsDownloadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        handler.apps.openInstallApps();
    }
}
