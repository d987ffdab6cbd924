/*
 * Restores the action button and status text to their initial strings when any message arrives,
 * undoing the text set by DownloadTextHandler.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;

class InitialTextHandler extends Handler {
    final DownloadApps owner;

    InitialTextHandler(DownloadApps owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.actionButton.setText(owner.getString(AppStrings.INITIAL_BUTTON_TEXT));
        owner.statusText.setText(owner.getString(AppStrings.INITIAL_STATUS_TEXT));
    }
}
