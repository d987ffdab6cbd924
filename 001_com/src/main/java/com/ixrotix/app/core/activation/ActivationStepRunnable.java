/*
 * Holds a finished step, the progress reached and the step's result detail, and passes them to the
 * activity's onStepFinish when run, so reporting a finished step can be queued for another thread.
 */
package com.ixrotix.app.core.activation;

class ActivationStepRunnable implements Runnable {
    final ActivationActivity activity;
    final ActivationStep step;
    final ActivationProgress progress;
    final StepResult detail;

    ActivationStepRunnable(ActivationActivity activity, ActivationStep step, ActivationProgress progress, StepResult detail) {
        this.activity = activity;
        this.step = step;
        this.progress = progress;
        this.detail = detail;
    }

    @Override
    public void run() {
        this.activity.onStepFinish(this.step, this.progress, this.detail);
    }
}
