/*
 * Switches the action button and status text to their download strings whenever a message arrives;
 * the message content is ignored.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;

class DownloadTextHandler extends Handler {
    final DownloadApps owner;

    DownloadTextHandler(DownloadApps owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.actionButton.setText(owner.getString(AppStrings.DOWNLOAD_BUTTON_TEXT));
        owner.statusText.setText(owner.getString(AppStrings.DOWNLOAD_STATUS_TEXT));
    }
}
