/*
 * Forwards each message's obj, cast to String, to the activating fragment's postMessage; an obj
 * that is not a String throws ClassCastException.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

class ActivationTaskHandler extends Handler {
    final ActivationActivity activity;

    ActivationTaskHandler(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        this.activity.activatingFragment.postMessage((String)msg.obj);
    }
}
