/*
 * Receives the platform's package deletion result and posts it to the uninstall activity's handler
 * as message 1 for success or 0 for failure. UninstallHandler then acts on it on that handler's
 * thread.
 */
package com.ixrotix.service;

import android.content.pm.IPackageDeleteObserver;
import android.os.Message;

class UninstallObserver extends IPackageDeleteObserver.Stub {
    final EtpAppsManager.UninstallAppsActivity uninstallActivity;

    UninstallObserver (EtpAppsManager.UninstallAppsActivity activity){
        uninstallActivity = activity;
    }

    /** The platform reports the package and a return code; 1 is success. */
    public void packageDeleted(String packageName, int returnCode) {
        packageDeleted(returnCode == 1);
    }

    public void packageDeleted(boolean succeeded) {
        notifyDeleteResult(succeeded);
    }

    private void notifyDeleteResult(boolean succeeded) {
        if(succeeded) {
            // obtainMessage takes a message from the pool with the given what and targets this
            // handler. sendMessage queues it.
            Message msg = uninstallActivity.uninstallHandler.obtainMessage(1);
            uninstallActivity.uninstallHandler.sendMessage(msg);
        }else {
            Message msg = uninstallActivity.uninstallHandler.obtainMessage(0);
            uninstallActivity.uninstallHandler.sendMessage(msg);
        }
    }
}
