/*
 * Decodes each message for the email fragment: what is an UpdateStatus ordinal and obj is its
 * text. A what outside the enum's range throws ArrayIndexOutOfBoundsException.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

class ActivationMessageHandler extends Handler {
    final ActivationActivity activity;

    ActivationMessageHandler(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String data = (String)msg.obj;
        UpdateStatus status = UpdateStatus.values()[msg.what];
        this.activity.emailFragment.handleStatus(status, data);
    }
}
