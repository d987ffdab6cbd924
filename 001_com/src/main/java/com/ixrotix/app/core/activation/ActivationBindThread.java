/*
 * Binds the activity to the account checking service in the package named by etpPackageName,
 * running on its own thread so the retry sleeps never block the caller. The result of each
 * bindService call is stored in the activity's pendingFlag, which drives the loop and is left true
 * after a successful bind. Connection callbacks go to the activity's accountServiceConnection.
 */
package com.ixrotix.app.core.activation;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ActivationBindThread extends Thread {
    final ActivationActivity activity;

    ActivationBindThread(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent serviceIntent = new Intent();
        serviceIntent.setClassName(ActivationActivity.etpPackageName, "com.ixrotix.app.email.service.AccountCheckingService");

        // retry binding every 3 seconds until it succeeds or the thread is interrupted
        this.activity.pendingFlag = false;
        // pendingFlag is reset to false just above so that a value left by an earlier run cannot
        // skip the bind; an interrupt during the sleep leaves it false.
        while (!this.activity.pendingFlag) {
            // With Context.BIND_AUTO_CREATE the service is created if it is not already running.
            this.activity.pendingFlag = this.activity.bindService(serviceIntent, this.activity.accountServiceConnection, Context.BIND_AUTO_CREATE);
            if (this.activity.pendingFlag) {
                Log.i("MDM - ActivationActivity", "can bind");
            } else {
                Log.i("MDM - ActivationActivity", "can not bind, sleep to retry");

                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    Log.i("MDM - ActivationActivity", "can not bind, stop further attempting");
                    break;
                }
            }
        }

    }
}
