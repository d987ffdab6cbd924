/*
 * Shows the update-failed alert for any message and ignores the message's contents. The dialog
 * cannot be dismissed with back, so the user must press OK, which restarts the update through
 * UpdateAppsErrorOkListener, or Cancel, which only closes it.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class UpdateAppsErrorHandler extends Handler {
    final UpdateApps activity;

    UpdateAppsErrorHandler(UpdateApps activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        (new AlertDialog.Builder(this.activity)).setTitle(this.activity.dialogTitle).setMessage(this.activity.getString(com.ixrotix.app.core.AppStrings.updateFailedMessage)).setCancelable(false).setPositiveButton(com.ixrotix.app.core.AppStrings.okButtonLabel, new UpdateAppsErrorOkListener(this)).setNegativeButton(com.ixrotix.app.core.AppStrings.cancelButtonLabel, new UpdateAppsErrorCancelListener(this)).create().show();
    }
}
