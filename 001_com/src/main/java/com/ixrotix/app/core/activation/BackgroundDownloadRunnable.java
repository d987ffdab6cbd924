/*
 * Runs a background app download for DownloadApps and routes the downloader's final state to the
 * activity's handlers. It pauses 500 ms before and after startDownloadIfNeeded, clears
 * activity.running under activity.lock, then picks a follow-up from getState() and finally
 * dismisses the progress dialog.
 */
package com.ixrotix.app.core.activation;

import android.widget.Toast;

import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpAppsManager.backgroundDownloader;

import ixrotix.util.EtpLog;

class BackgroundDownloadRunnable implements Runnable {
    final DownloadApps activity;
    final Toast toast;
    final boolean quiet;
    final boolean notifyOnly;
    final boolean fromSettings;
    final boolean showProgress;

    BackgroundDownloadRunnable(DownloadApps activity, Toast toast, boolean showProgress,
            boolean quiet, boolean notifyOnly, boolean fromSettings) {
        this.activity = activity;
        this.toast = toast;
        this.showProgress = showProgress;
        this.quiet = quiet;
        this.notifyOnly = notifyOnly;
        this.fromSettings = fromSettings;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EtpAppsManager.backgroundDownloader.startDownloadIfNeeded(activity, toast, showProgress);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // running is cleared while holding activity.lock and before the downloader state is read,
        // so the flag is already false when any follow-up handler runs.
        synchronized (activity.lock) {
            activity.running = false;
        }

        switch (EtpAppsManager.backgroundDownloader.getState()) {
            // States 2 and 5 need no follow-up beyond closing the progress dialog.
            case 2:
            case 5:
                break;
            case 3:
                // State 3 posts to pollHandler and downloadHandler only when neither quiet nor
                // notifyOnly is set.
                if (!quiet) {
                    if (!notifyOnly) {
                        activity.pollHandler.sendEmptyMessage(0);
                        activity.downloadHandler.sendEmptyMessage(0);
                    }
                }
                break;
            case 4: // installed
                EtpLog.info("DownloadApps", "Installed");
                // When started from settings only the status handler is notified; otherwise
                // activation continues unless quiet is set.
                if (fromSettings) {
                    EtpLog.info("DownloadApps", "fromSettings");
                    activity.statusHandler.sendEmptyMessage(0);
                } else {
                    if (!quiet) {
                        activity.continueActivation();
                    }
                }
                break;
            case 6:
                activity.activationHandler.sendEmptyMessage(0);
                break;
            default:
                EtpLog.verbose("DownloadApps", "unexpected situation encountered");
                break;
        }

        activity.dismissProgressDialog();
    }
}
