/*
 * Negative button of the update result dialog; its click body is empty, so pressing it only closes
 * the dialog, as every AlertDialog button does.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class UpdateAppsCancelListener implements DialogInterface.OnClickListener {
    final UpdateAppsResultHandler resultHandler;

    UpdateAppsCancelListener(UpdateAppsResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
