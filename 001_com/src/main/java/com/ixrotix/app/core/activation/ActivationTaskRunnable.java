/*
 * When run, it tells the activating fragment to start activation, so the start can be posted and
 * run later.
 */
package com.ixrotix.app.core.activation;

class ActivationTaskRunnable implements Runnable {
    final ActivationActivity activity;

    ActivationTaskRunnable(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.activatingFragment.startActivation();
    }
}
