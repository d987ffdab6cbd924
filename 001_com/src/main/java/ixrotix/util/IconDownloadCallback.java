/*
 * Download callback for the icon archive: on success it unpacks update_icons.zip through
 * PushFiles.unzipIcons, and on failure it only logs.
 */
package ixrotix.util;

import android.content.Context;

final class IconDownloadCallback extends DownloadCallback {
    final Context context;

    IconDownloadCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess() {
        PushFiles.unzipIcons(context, "update_icons.zip");
    }

    @Override
    public void onFailure() {
        EtpLog.info("handleUpdateLogo", "Logo download failed!");
    }
}
