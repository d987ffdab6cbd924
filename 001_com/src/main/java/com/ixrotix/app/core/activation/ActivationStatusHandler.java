/*
 * Decodes what as an UpdateStatus ordinal and passes it, with no text, to the email fragment, but
 * only while that fragment is the activity's current one; otherwise the status is dropped.
 */
package com.ixrotix.app.core.activation;

import android.os.Handler;
import android.os.Message;

class ActivationStatusHandler extends Handler {
    final ActivationActivity activity;

    ActivationStatusHandler(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        UpdateStatus status = UpdateStatus.values()[msg.what];
        if (this.activity.currentFragment != null && this.activity.emailFragment == this.activity.currentFragment) {
            this.activity.emailFragment.handleStatus(status, null);
        }

    }
}
