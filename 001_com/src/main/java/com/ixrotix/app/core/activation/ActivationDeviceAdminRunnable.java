/*
 * Holds a level and, when run, passes it to onInfoResult on the ActivationManager singleton for
 * this activity, so that call happens on whatever thread runs it.
 */
package com.ixrotix.app.core.activation;

import android.content.Context;

class ActivationDeviceAdminRunnable implements Runnable {
    final ActivationActivity activity;
    final int level;

    ActivationDeviceAdminRunnable(ActivationActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @Override
    public void run() {
        ActivationManager.getInstance((Context) this.activity).onInfoResult(this.level);
    }
}
