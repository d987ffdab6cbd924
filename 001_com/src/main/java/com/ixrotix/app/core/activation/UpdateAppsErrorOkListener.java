/*
 * OK button of the update-failed dialog: it reaches the activity through the error handler and
 * calls startUpdate(false, true) to run the update again.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class UpdateAppsErrorOkListener implements DialogInterface.OnClickListener {
    final UpdateAppsErrorHandler errorHandler;

    UpdateAppsErrorOkListener(UpdateAppsErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.errorHandler.activity.startUpdate(false, true);
    }
}
