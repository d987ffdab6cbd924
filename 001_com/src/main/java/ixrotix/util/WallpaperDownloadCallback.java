/*
 * Download callback for the wallpaper file: on success it broadcasts the set_wallpaper action, the
 * same broadcast PushFiles.updateWallpaper sends after writing a base64 image itself, and failure
 * is only logged.
 */
package ixrotix.util;

import android.content.Context;
import android.content.Intent;

final class WallpaperDownloadCallback extends DownloadCallback {
    final Context context;

    WallpaperDownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess() {
        Intent swallpaper = new Intent("com.ixrotix.app.launcher.action.set_wallpaper");
        context.sendBroadcast(swallpaper);
    }

    @Override
    public void onFailure() {
        EtpLog.info("handleSetWallpaper", "wallpaper download failed!");
    }
}
