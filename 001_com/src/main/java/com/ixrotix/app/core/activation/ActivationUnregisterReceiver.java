/*
 * Handles a single broadcast: on the first delivery it unregisters itself from the activity, then
 * sends message 0 to the activity's uiHandler.
 */
package com.ixrotix.app.core.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActivationUnregisterReceiver extends BroadcastReceiver {
    final ActivationActivity activity;

    ActivationUnregisterReceiver(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.unregisterReceiver(this);
        this.activity.uiHandler.sendEmptyMessage(0);
    }
}
