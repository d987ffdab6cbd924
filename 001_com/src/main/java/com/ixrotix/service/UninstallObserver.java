package com.ixrotix.service;

import android.content.pm.IPackageDeleteObserver;
import android.os.Message;

class UninstallObserver extends IPackageDeleteObserver.Stub {
    final EtpAppsManager$UninstallAppsActivity uninstallActivity;

    UninstallObserver (EtpAppsManager$UninstallAppsActivity activity){
        uninstallActivity = activity;
    }

    public void packageDeleted(boolean succeeded) {
        notifyDeleteResult(succeeded);
    }

    private void notifyDeleteResult(boolean succeeded) {
        if(succeeded) {
            Message msg = uninstallActivity.uninstallHandler.obtainMessage(1);
            uninstallActivity.uninstallHandler.sendMessage(msg);
        }else {
            Message msg = uninstallActivity.uninstallHandler.obtainMessage(0);
            uninstallActivity.uninstallHandler.sendMessage(msg);
        }
    }
}
