/*
 * Shows a non-cancelable info dialog titled with appTitle whenever any message arrives; its OK
 * button continues activation.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;

class InfoDialogHandler extends Handler {
    final DownloadApps owner;

    InfoDialogHandler(DownloadApps owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new AlertDialog.Builder(owner).setTitle(owner.appTitle)
                .setMessage(owner.getText(AppStrings.INFO_MESSAGE)).setCancelable(false)
                .setPositiveButton(AppStrings.OK_BUTTON, new InfoDialogClickListener(this))
                .create().show();
    }
}
