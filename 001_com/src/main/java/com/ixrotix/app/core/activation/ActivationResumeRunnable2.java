/*
 * Does the same as ActivationResumeRunnable: when run, it makes the activating fragment
 * interactive.
 */
package com.ixrotix.app.core.activation;

class ActivationResumeRunnable2 implements Runnable {
    final ActivationActivity activity;

    ActivationResumeRunnable2(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.activatingFragment.setInteractive(true);
    }
}
