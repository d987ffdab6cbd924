/*
 * Runnable that carries a progress position and status text captured at construction, and applies
 * both to the ActivationFragment together when it runs.
 */
package com.ixrotix.app.core.activation;

class ProgressRunnable implements Runnable {
    final ActivationFragment outer;
    final int position;
    final String text;

    ProgressRunnable(ActivationFragment outer, int position, String text) {
        this.outer = outer;
        this.position = position;
        this.text = text;
    }

    @Override
    public void run() {
        this.outer.setProgressValue(this.position);
        this.outer.setStatusText(this.text);
    }
}
