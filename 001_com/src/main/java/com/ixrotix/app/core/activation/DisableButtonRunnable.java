/*
 * Disables the fragment's action button when run; as a Runnable it can be posted to run later on a
 * handler's thread.
 */
package com.ixrotix.app.core.activation;

class DisableButtonRunnable implements Runnable {
    final ActivationFragment owner;

    DisableButtonRunnable(ActivationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.actionButton.setEnabled(false);
    }
}
