/*
 * Turns any received broadcast into empty message 0 on the loader's handler, so the follow-up work
 * runs on that handler's thread rather than in onReceive.
 */
package com.ixrotix.app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoaderReceiver extends BroadcastReceiver {
    final LauncherLoader2 loader;

    LoaderReceiver(LauncherLoader2 loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        loader.handler.sendEmptyMessage(0);
    }
}
