/*
 * Lets a dialog swallow the search key by reporting it as handled. Every other key falls through
 * to default handling.
 */
package com.ixrotix.service;

import android.content.DialogInterface;
import android.view.KeyEvent;

class UninstallKeyListener implements DialogInterface.OnKeyListener {
    final EtpAppsManager.UninstallAppsActivity uninstallActivity;

    UninstallKeyListener(EtpAppsManager.UninstallAppsActivity activity){
        uninstallActivity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH){
            return true;
        }
        return false;
    }
}
