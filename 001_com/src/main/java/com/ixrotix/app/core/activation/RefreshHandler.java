/*
 * Calls refreshButtons on the activity whenever a message arrives, running it on this handler's
 * thread.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    final DownloadApps owner;

    RefreshHandler(DownloadApps owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.refreshButtons();
    }
}
