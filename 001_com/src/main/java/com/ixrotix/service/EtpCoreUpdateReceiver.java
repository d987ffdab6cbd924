package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Another part has taken over the core update (CORE_UPDATING): the update screen then leaves
 * without starting the launcher itself.
 */
class EtpCoreUpdateReceiver extends BroadcastReceiver {

    final EtpCoreUpdate activity;

    EtpCoreUpdateReceiver(EtpCoreUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.installLaunched = false;
        activity.finish();
    }
}
