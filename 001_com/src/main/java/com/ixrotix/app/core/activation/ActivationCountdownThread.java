/*
 * Runs a timed countdown on its own thread: after a 5 second wait it posts one localized message a
 * second to the activity's cleanupHandler, from 30 down to 1, then posts the timeout text. An
 * interrupt during the first wait or any one-second sleep ends the thread without sending the
 * timeout message, so an interrupt cancels the countdown.
 */
package com.ixrotix.app.core.activation;

import android.os.Message;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.MiscIds;

class ActivationCountdownThread extends Thread {
    final ActivationActivity activity;

    ActivationCountdownThread(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            return;
        }

        if (this.runCountdown(30)) {
            this.sendTimeoutMessage();
        }

    }

    // returns false when interrupted before the countdown reaches zero
    private boolean runCountdown(int seconds) {
        while(true) {
            while(seconds > 0) {
                try {
                    // getQuantityString picks the plural form for the current count and
                    // String.format fills in the number, giving messages for 30, 29 and so on down
                    // to 1; no message is ever sent for 0.
                    String quantityString = this.activity.getResources().getQuantityString(MiscIds.miscId, seconds);
                    Message countdownMessage = new Message();
                    countdownMessage.obj = String.format(quantityString, new Object[]{Integer.valueOf(seconds)});
                    this.activity.cleanupHandler.sendMessage(countdownMessage);
                    Thread.sleep(1000L);
                    --seconds;
                } catch (InterruptedException e) {
                    return false;
                }
            }

            return true;
        }
    }

    private void sendTimeoutMessage() {
        Message timeoutMessage = new Message();
        timeoutMessage.obj = this.activity.getString(AppStrings.timeoutMessage);
        this.activity.cleanupHandler.sendMessage(timeoutMessage);
    }
}
