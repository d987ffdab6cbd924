/*
 * Positive button of the dialog built by UpdateAppsResultHandler; pressing it calls the activity's
 * showStoreDialog.
 */
package com.ixrotix.app.core.activation;

import android.content.DialogInterface;

class UpdateAppsRetryListener implements DialogInterface.OnClickListener {
    final UpdateAppsResultHandler resultHandler;

    UpdateAppsRetryListener(UpdateAppsResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.resultHandler.activity.showStoreDialog();
    }
}
