package com.ixrotix.app.core;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Runs the wipe of the workspace's data (DeviceWiper) with the extras of the starting intent:
 * wipeReason, hiddenWipeReason, background, wipeTitle, wipeMessage, wipeErrorCode.
 */
public class WipeEtpDataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        new DeviceWiper(this, extras).run();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
