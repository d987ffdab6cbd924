/*
 * Holds a status message and code and, when run, passes both to the activating fragment's
 * updateStatus, so the update can be queued for another thread.
 */
package com.ixrotix.app.core.activation;

class ActivationInstallRunnable implements Runnable {
    final ActivationActivity activity;
    final String message;
    final int code;

    ActivationInstallRunnable(ActivationActivity activity, String message, int code) {
        this.activity = activity;
        this.message = message;
        this.code = code;
    }

    @Override
    public void run() {
        this.activity.activatingFragment.updateStatus(this.message, this.code);
    }
}
