package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.service.DownloadState;
import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpAppsManager.backgroundDownloader;

class UpdateAppsResultHandler extends Handler {
    final UpdateApps activity;

    UpdateAppsResultHandler(UpdateApps activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadState state = EtpAppsManager.backgroundDownloader.getStateSnapshot();
        // No dialog is shown unless an update is available or an install is pending.
        if (state.updateAvailable || state.installPending) {
            String message = state.statusMessage + "\n";
            message = message + this.activity.getString(AppStrings.updateListHeader) + "\n\n";
            if (state.updateAvailable) {
                message = message + "- " + this.activity.getString(AppStrings.updateNeededItem) + "\n";
            }

            // This condition matches the outer one, so the install-pending line is added whenever
            // the dialog is built.
            if (state.updateAvailable || state.installPending) {
                message = message + "- " + this.activity.getString(AppStrings.installPendingItem);
            }

            (new AlertDialog.Builder(this.activity)).setMessage(message).setTitle(this.activity.dialogTitle).setCancelable(false).setPositiveButton(AppStrings.retryButtonLabel, new UpdateAppsRetryListener(this)).setNegativeButton(AppStrings.dismissButtonLabel, new UpdateAppsCancelListener(this)).create().show();
        }

    }
}
