/*
 * Runs the pre-update checks on its own thread and reports the outcome to the activity through its
 * errorHandler and statusHandler. In order it checks free storage, network access, permissions
 * held by other apps and permissions this app lacks; the first check that fails sends an error and
 * ends the run. When every check passes, it asks the background downloader to start a download if
 * one is needed, then maps the downloader's state to a status or error message. The activity's
 * pendingRestore flag, guarded by stateLock, stops a second run from overlapping this one.
 */
package com.ixrotix.app.core.activation;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.service.EtpAppsManager;
import com.ixrotix.service.EtpAppsManager.backgroundDownloader;

import ixrotix.util.ActivationUtil;
import ixrotix.util.Utils;

import java.util.ArrayList;
import java.util.Hashtable;

class ActivationPermissionCheckThread extends Thread {
    final ActivationActivity activity;
    final Toast toast;
    final boolean showProgress;
    final boolean fromSettings;
    final boolean fromSetup;

    ActivationPermissionCheckThread(ActivationActivity activity, Toast toast, boolean showProgress, boolean fromSettings, boolean fromSetup) {
        this.activity = activity;
        this.toast = toast;
        this.showProgress = showProgress;
        this.fromSettings = fromSettings;
        this.fromSetup = fromSetup;
    }

    @Override
    public void run() {
        // This is a test-and-set under the lock: if another run has already set pendingRestore,
        // this one returns at once. Each path below clears the flag again before it sends its
        // message.
        synchronized(this.activity.stateLock) {
            if (this.activity.pendingRestore) {
                return;
            }

            this.activity.pendingRestore = true;
        }

        if (!Utils.hasEnoughSpace(Utils.getStorageRoot(this.activity))) {
            synchronized(this.activity.stateLock) {
                this.activity.pendingRestore = false;
            }

            Message message = new Message();
            message.what = UpdateStatus.ERROR_NOT_ENOUGH_STORAGE_SPACE.ordinal();
            message.obj = this.activity.getString(AppStrings.notEnoughStorageMessage);
            // The what field carries the UpdateStatus ordinal and obj carries the text to show.
            this.activity.errorHandler.sendMessage(message);
        } else if (!ActivationUtil.isNetworkAvailable(this.activity)) {
            synchronized(this.activity.stateLock) {
                this.activity.pendingRestore = false;
            }

            Message message = new Message();
            message.what = UpdateStatus.ERROR_NO_INTERNET_CONNECTED.ordinal();
            message.obj = this.activity.getResources().getString(AppStrings.noInternetMessage);
            this.activity.errorHandler.sendMessage(message);
        } else {
            // Each entry maps a permission name to the package that holds it, which is how the log
            // lines below print them.
            Hashtable<String, String> conflictingPermission = ActivationUtil.getConflictingPermissions(this.activity);
            if (conflictingPermission.size() > 0) {
                ArrayList<String> packages = new ArrayList<>();
                for (String permission : conflictingPermission.keySet()) {
                    Log.i("MDM - ActivationActivity", "Permission occpuied: \n" + permission + "," + conflictingPermission.get(permission));
                }

                // Several permissions can belong to one package, so duplicates are dropped and
                // each app is listed once; for example, three permissions held by two packages
                // give two lines.
                for (String packageName : conflictingPermission.values()) {
                    if (!packages.contains(packageName)) {
                        packages.add(packageName);
                    }
                }

                String text = this.activity.getString(AppStrings.conflictingAppsHeader);

                for (String packageName : packages) {
                    // Each package is shown by its label; if the package manager cannot find it,
                    // the raw package name is used instead.
                    try {
                        ApplicationInfo info = this.activity.getPackageManager().getApplicationInfo(packageName, 0);
                        text = text + "\n" + this.activity.getPackageManager().getApplicationLabel(info).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        text = text + "\n" + packageName;
                    }
                }

                synchronized(this.activity.stateLock) {
                    this.activity.pendingRestore = false;
                }

                Message message = new Message();
                message.what = UpdateStatus.ERROR_PERMISSIONS_OWNED_BY_OTHERS.ordinal();
                message.obj = text;
                this.activity.errorHandler.sendMessage(message);
            } else {
                String[] missingPermissions = ActivationUtil.getMissingPermissions(this.activity);
                // Missing permissions are only logged, one per line; the message sent to the user
                // is a fixed string that does not list them.
                if (missingPermissions.length > 0) {
                    for (int index = 0; index < missingPermissions.length; ++index) {
                        Log.i("MDM - ActivationActivity", "Permission missing: \n" + missingPermissions[index]);
                    }

                    synchronized(this.activity.stateLock) {
                        this.activity.pendingRestore = false;
                    }

                    Message message = new Message();
                    message.what = UpdateStatus.ERROR_PERMISSIONS_MISSING.ordinal();
                    message.obj = this.activity.getString(com.ixrotix.app.core.AppStrings.missingPermissionsMessage);
                    this.activity.errorHandler.sendMessage(message);
                } else {
                    EtpAppsManager.backgroundDownloader.startDownloadIfNeeded(this.activity, this.toast, this.showProgress);

                    // The downloader's state is read only after a 500 ms pause; an interrupt
                    // during the pause is printed and otherwise ignored.
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // pendingRestore is cleared before the state is read, so a new check can start
                    // while these messages are still being handled.
                    synchronized(this.activity.stateLock) {
                        this.activity.pendingRestore = false;
                    }

                    // States 2, 3 and 6 send STATUS_NEED_UPDATE; state 4 and any state not listed
                    // send STATUS_NO_UPDATE; state 5 sends a connection error with no text in obj.
                    switch(EtpAppsManager.backgroundDownloader.getState()) {
                        case 2:
                        case 3:
                        case 6:
                            this.activity.statusHandler.sendEmptyMessage(UpdateStatus.STATUS_NEED_UPDATE.ordinal());
                            break;
                        case 4:
                            Log.i("MDM - ActivationActivity", "Installed");
                            if (this.fromSettings) {
                                Log.i("MDM - ActivationActivity", "fromSettings");
                            } else if (!this.fromSetup) {
                            }

                            this.activity.statusHandler.sendEmptyMessage(UpdateStatus.STATUS_NO_UPDATE.ordinal());
                            break;
                        case 5:
                            Log.v("MDM - ActivationActivity", "connection error on");
                            Message message = new Message();
                            message.what = UpdateStatus.ERROR_DOWNLOAD_UPDATE_CONNECTION_ERROR.ordinal();
                            this.activity.errorHandler.sendMessage(message);
                            break;
                        default:
                            Log.v("MDM - ActivationActivity", "unexpected situation encountered");
                            this.activity.statusHandler.sendEmptyMessage(UpdateStatus.STATUS_NO_UPDATE.ordinal());
                    }
                }
            }

        }
    }
}
