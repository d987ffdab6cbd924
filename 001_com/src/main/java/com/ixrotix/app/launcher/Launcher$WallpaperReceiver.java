/*
 * Reacts to any broadcast it receives by refreshing the launcher's wallpaper and setting the
 * launcher-wide wallpaper-changed flag; the intent's action and extras are ignored.
 */
package com.ixrotix.app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Launcher$WallpaperReceiver extends BroadcastReceiver {
    final Launcher launcher;

    public Launcher$WallpaperReceiver(Launcher launcher1) {
        super();
        launcher = launcher1;
    }

    @Override
    public void onReceive(Context context, Intent intent1) {
        launcher.refreshWallpaper();
        Launcher.setWallpaperChanged(true);
    }
}
