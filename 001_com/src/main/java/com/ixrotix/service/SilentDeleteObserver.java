package com.ixrotix.service;

import android.content.pm.IPackageDeleteObserver;

class SilentDeleteObserver extends IPackageDeleteObserver.Stub {
    final EtpAppsManager.UninstallAppsActivity uninstallActivity;

    SilentDeleteObserver (EtpAppsManager.UninstallAppsActivity activity){
        uninstallActivity = activity;
    }

    /** The platform reports the package and a return code; 1 is success. */
    public void packageDeleted(String packageName, int returnCode) {
        packageDeleted(returnCode == 1);
    }

    public void packageDeleted(boolean succeeded) {
    }
}
