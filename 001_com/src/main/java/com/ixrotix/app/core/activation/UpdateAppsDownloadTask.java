/*
 * Starts the background downloader for the UpdateApps activity, sends the downloader's resulting
 * state to the activity's handlers, and finally dismisses its progress dialog. It pauses 500 ms
 * before and after the start call; an interrupt during either pause is printed and ignored. The
 * activity's updateRunning flag is cleared under its lock before the state is read.
 */
package com.ixrotix.app.core.activation;

import android.widget.Toast;

import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpAppsManager.backgroundDownloader;

import ixrotix.util.EtpLog;

class UpdateAppsDownloadTask implements Runnable {
    final UpdateApps apps;
    final Toast toast;
    final boolean showProgress;
    final boolean fromSettings;

    UpdateAppsDownloadTask(UpdateApps apps, Toast toast, boolean showProgress, boolean fromSettings) {
        this.apps = apps;
        this.toast = toast;
        this.showProgress = showProgress;
        this.fromSettings = fromSettings;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        EtpAppsManager.backgroundDownloader.startDownloadIfNeeded(this.apps, this.toast, this.showProgress);

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        synchronized(this.apps.lock) {
            this.apps.updateRunning = false;
        }

        // State 3 sets skipIntentHandling and sends message 0 to mainHandler and downloadHandler,
        // except when started from settings; state 4 only sets dismissed; state 6 signals
        // finishHandler; states 2 and 5 do nothing; any other state is logged.
        switch(EtpAppsManager.backgroundDownloader.getState()) {
            case 2:
            case 5:
                break;
            default:
                EtpLog.verbose("UpdateApps", "unexpected situation encountered");
                break;
            case 3:
                if (!this.fromSettings) {
                    this.apps.skipIntentHandling = true;
                    this.apps.mainHandler.sendEmptyMessage(0);
                    this.apps.downloadHandler.sendEmptyMessage(0);
                }
                break;
            case 4:
                EtpLog.info("UpdateApps", "Installed");
                this.apps.dismissed = true;
                break;
            case 6:
                this.apps.finishHandler.sendEmptyMessage(0);
        }

        this.apps.dismissProgressDialog();
    }
}
