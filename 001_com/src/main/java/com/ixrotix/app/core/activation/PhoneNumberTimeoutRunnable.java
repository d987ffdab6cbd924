/*
 * Timeout task for phone number verification; PhoneNumberVerificationThread removes it from the
 * handler as soon as validation returns, so it reports only if validation has not finished first.
 */
package com.ixrotix.app.core.activation;

// reports code 30 to the callback unless interrupted
class PhoneNumberTimeoutRunnable implements Runnable {

    final PhoneNumberVerificationRunnable verification;

    PhoneNumberTimeoutRunnable(PhoneNumberVerificationRunnable runnable) {
        this.verification = runnable;
    }

    @Override
    public void run() {
        if (!Thread.interrupted())
            this.verification.callback.onCode(30);
    }

}
