package com.ixrotix.service;

import android.content.pm.IPackageDeleteObserver;

class SilentDeleteObserver extends IPackageDeleteObserver.Stub {
    final EtpAppsManager$UninstallAppsActivity uninstallActivity;

    SilentDeleteObserver (EtpAppsManager$UninstallAppsActivity activity){
        uninstallActivity = activity;
    }

    public void packageDeleted(boolean succeeded) {
    }
}
