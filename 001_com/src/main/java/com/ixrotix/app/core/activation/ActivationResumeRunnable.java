/*
 * When run, it makes the activating fragment interactive again, so that change can be queued on
 * whatever thread runs it.
 */
package com.ixrotix.app.core.activation;

class ActivationResumeRunnable implements Runnable {
    final ActivationActivity activity;

    ActivationResumeRunnable(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.activatingFragment.setInteractive(true);
    }
}
