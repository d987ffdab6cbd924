/*
 * On any message, sets the UpdateApps action button and status text to their update labels from
 * AppStrings. Because it is a Handler, a background thread can request this change by sending a
 * message.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.AppStrings;

class UpdateAppsTextHandler extends Handler {
    final UpdateApps activity;

    UpdateAppsTextHandler(UpdateApps activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.actionButton.setText(this.activity.getString(AppStrings.updateActionLabel));
        this.activity.statusText.setText(this.activity.getString(AppStrings.updateStatusLabel));
    }
}
