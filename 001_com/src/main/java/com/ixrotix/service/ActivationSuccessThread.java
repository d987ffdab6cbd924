/*
 * Finishes a successful activation on a background thread. It stops the countdown and the pending
 * timeout, unregisters the receiver through cancelTimeout, clears the error message and sends arg1
 * 0 to the confirmer's handler.
 */
package com.ixrotix.service;

import android.os.Message;

import com.ixrotix.app.core.activation.CreateAccount;

/**
 * <p>Continuing activation in case of success</p>
 */
class ActivationSuccessThread extends Thread {
    final ActivationReceiver receiver;

    ActivationSuccessThread(ActivationReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        CreateAccount.mainHandler.removeCallbacks(receiver.owner.tickRunnable);
        receiver.owner.cancelTimeout();

        // Clear the error message
        receiver.owner.activationData.errorMessage = "";

        Message msg = Message.obtain();
        msg.arg1 = 0;// Success

        receiver.owner.handler.sendMessage(msg);
    }
}
