package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.service.UpdateInfo;
import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpAppsManager.backgroundDownloader;

class UpdateAppsResultHandler extends Handler {
    final UpdateApps activity;

    UpdateAppsResultHandler(UpdateApps activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        UpdateInfo state = EtpAppsManager.backgroundDownloader.getStateSnapshot();
        // No dialog is shown unless the update uninstalls the app or wipes its data.
        if (state.uninstall || state.wipe) {
            String message = state.message + "\n";
            message = message + this.activity.getString(AppStrings.updateListHeader) + "\n\n";
            if (state.uninstall) {
                message = message + "- " + this.activity.getString(AppStrings.updateNeededItem) + "\n";
            }

            // This condition matches the outer one, so the wipe line is added whenever
            // the dialog is built.
            if (state.uninstall || state.wipe) {
                message = message + "- " + this.activity.getString(AppStrings.installPendingItem);
            }

            (new AlertDialog.Builder(this.activity)).setMessage(message).setTitle(this.activity.dialogTitle).setCancelable(false).setPositiveButton(AppStrings.retryButtonLabel, new UpdateAppsRetryListener(this)).setNegativeButton(AppStrings.dismissButtonLabel, new UpdateAppsCancelListener(this)).create().show();
        }

    }
}
