/*
 * Worker thread that checks the activation code and SMS code with ActivationAgent. It then cancels
 * the pending timeout task and reports the outcome through the shared verification callback: -1
 * when the codes are validated, 31 otherwise. On success the SMS code is first stored in the
 * ActivationData singleton's request data, before the callback runs.
 */
package com.ixrotix.app.core.activation;

class PhoneNumberVerificationThread extends Thread {

    final PhoneNumberVerificationRunnable verification;

    PhoneNumberVerificationThread(PhoneNumberVerificationRunnable runnable) {
        this.verification = runnable;
    }

    @Override
    public void run() {
        ixrotix.util.ActivationAgent agent;
        boolean validated;
        agent = new ixrotix.util.ActivationAgent(this.verification.context);
        validated = agent.validatePhoneActivation(this.verification.activationCode, this.verification.smsCode);
        // Both branches remove the timeout task before reporting, so the timeout cannot also
        // report 30 after this result.
        if (validated) {
            // save the sms code
            ActivationData.getInstance().requestData.smsCode = this.verification.smsCode;

            // stop timeout
            this.verification.timeoutHandler.removeCallbacks(this.verification.timeoutTask);
            // report success back to the callback
            if (!Thread.interrupted())
                this.verification.callback.onCode(-1);
            return;
        } else {
            // stop timeout
            this.verification.timeoutHandler.removeCallbacks(this.verification.timeoutTask);
            // report failure back to the callback
            if (!Thread.interrupted())
                this.verification.callback.onCode(31);
        }
    }

}
