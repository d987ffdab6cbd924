/*
 * Runs CoreApplication.verifySignature for the UpdateApps activity on its own thread, keeping that
 * call off the caller's thread.
 */
package com.ixrotix.app.core.activation;

import com.ixrotix.app.core.CoreApplication;

class UpdateAppsCoreThread extends Thread {
    final UpdateApps activity;

    UpdateAppsCoreThread(UpdateApps activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CoreApplication.verifySignature(this.activity);
    }
}
