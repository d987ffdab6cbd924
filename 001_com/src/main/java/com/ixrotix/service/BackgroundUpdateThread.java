/*
 * Runs EtpAppsManager.backgroundDownloader.startDownload with the given context on a separate
 * thread, keeping the download off the caller's thread.
 */
package com.ixrotix.service;

import android.content.Context;

class BackgroundUpdateThread extends Thread {

    final EtpAppsUpdateReceiver receiver;
    final Context context;

    BackgroundUpdateThread(EtpAppsUpdateReceiver appsupdatereceiver, Context context1) {
        super();
        receiver = appsupdatereceiver;
        context = context1;
    }

    @Override
    public void run() {
        EtpAppsManager.backgroundDownloader.startDownload(context);
    }
}
