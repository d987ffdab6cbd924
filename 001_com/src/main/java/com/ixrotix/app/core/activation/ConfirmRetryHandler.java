/*
 * Shows a retry dialog whenever any message arrives; Retry restarts the download through
 * RetryClickListener and Cancel does nothing via NoOpClickListener2.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;

class ConfirmRetryHandler extends Handler {
    final DownloadApps owner;

    ConfirmRetryHandler(DownloadApps owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // setCancelable(false) keeps the back key from closing it, so the user must pick one of
        // the two buttons.
        new AlertDialog.Builder(owner).setTitle(owner.appTitle)
                .setMessage(owner.getString(AppStrings.RETRY_MESSAGE)).setCancelable(false)
                .setPositiveButton(AppStrings.RETRY_BUTTON, new RetryClickListener(this))
                .setNegativeButton(AppStrings.CANCEL_BUTTON, new NoOpClickListener2(this)).create()
                .show();
    }
}
