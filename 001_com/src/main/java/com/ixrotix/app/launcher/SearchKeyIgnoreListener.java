/*
 * Swallows the search key in the warning dialog and lets every other key fall through to default
 * handling.
 */
package com.ixrotix.app.launcher;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ixrotix.util.EtpLog;

class SearchKeyIgnoreListener implements DialogInterface.OnKeyListener {
    final AlertDialogActivity activity;

    SearchKeyIgnoreListener(AlertDialogActivity act) {
        activity = act;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            EtpLog.info("AlertDialogActivity", "ignore search pressed");
            // Returning true consumes the event so the dialog does not react to it.
            return true; // ignore
        }
        return false;
    }
}
