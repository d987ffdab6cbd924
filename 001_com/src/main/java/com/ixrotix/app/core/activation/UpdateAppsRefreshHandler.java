/*
 * Calls refreshButtons on the UpdateApps activity for every message, whatever its what, so any
 * thread can trigger a refresh by sending one.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

class UpdateAppsRefreshHandler extends Handler {
    final UpdateApps activity;

    UpdateAppsRefreshHandler(UpdateApps activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.refreshButtons();
    }
}
