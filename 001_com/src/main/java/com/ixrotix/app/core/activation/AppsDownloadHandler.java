/*
 * Reads a snapshot of the background download state each time a message arrives. If neither
 * uninstall nor wipe is flagged, it opens the install-apps screen on the DownloadApps activity at
 * once. Otherwise it shows a dialog that explains the pending steps, and the user's button choice
 * goes to the Proceed or Cancel listener.
 */
package com.ixrotix.app.core.activation;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.app.core.ApplicationStrings;
import com.ixrotix.service.UpdateInfo;
import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpAppsManager.backgroundDownloader;

class AppsDownloadHandler extends Handler {
	final DownloadApps apps;

    AppsDownloadHandler(DownloadApps apps) {
        this.apps = apps;
    }

    @Override
    public void handleMessage(Message msg) {
        // The message itself is ignored; only the state at handling time picks the branch.
        UpdateInfo state = EtpAppsManager.backgroundDownloader.getStateSnapshot();
        if (!state.uninstall && !state.wipe) {
            apps.openInstallApps();
        } else {

            String message = state.message + "\n";
            message += apps.getString(ApplicationStrings.appsDialogIntro) + "\n\n";
            // With uninstall set, the required line comes before the optional line; with wipe
            // alone, only the optional line follows the intro.
            if (state.uninstall) {
                message += "- " + apps.getString(ApplicationStrings.appsDialogRequiredItem) + "\n";
            }
            if (state.uninstall || state.wipe) {
                message += "- " + apps.getString(ApplicationStrings.appsDialogOptionalItem);
            }

            // setCancelable(false) blocks back-button dismissal, so one of the two buttons has to
            // be pressed.
            new AlertDialog.Builder(apps)
                    .setMessage(message)
                    .setTitle(apps.appTitle)
                    .setCancelable(false)
                    .setPositiveButton(ApplicationStrings.appsDialogProceed, new ProceedClickListener(this))
                    .setNegativeButton(ApplicationStrings.appsDialogCancel, new CancelClickListener(this))
                    .create().show();
        }
    }
}
