/*
 * Reacts only to message code 0: it shows a verification result with every flag false, then sets
 * the activity's uiHandler to null; any other code is ignored.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

class ActivationActivityHandler extends Handler {
    final ActivationActivity activity;

    ActivationActivityHandler(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            this.activity.showVerificationResult(false, false, false, false);
            this.activity.uiHandler = null;
        }

    }
}
