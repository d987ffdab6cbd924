/*
 * Handles the user accepting a warning dialog. It records the warn time and clears all pending
 * warnings, then either keeps entry blocked or continues into the launcher.
 */
package com.ixrotix.app.launcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import ixrotix.alert.WarnAlertState;
import ixrotix.util.EtpLog;
import ixrotix.util.LauncherIntents;

class WarningAcceptListener implements DialogInterface.OnClickListener {
    final AlertDialogActivity activity;
    final Intent intent;

    WarningAcceptListener(AlertDialogActivity act, Intent int2) {
        activity = act;
        intent = int2;
    }

    public void onClick(DialogInterface dialog, int id) {
        EtpLog.info("AlertDialogActivity", "User has read the warning - clear warning message stack and notification");

        activity.alert.saveWarnTime(activity, System.currentTimeMillis());

        WarnAlertState.clearAllWarnings(activity);

        // A non-zero deny mask means access stays blocked. The block time is stored, the default
        // launcher is started, and this branch leaves the activity open.
        if (activity.alert.getDenyMask() != 0) {
            Toast.makeText(activity, activity.getString(STR.openBlockedToast), Toast.LENGTH_SHORT).show();
            activity.alert.saveBlockTime(activity, System.currentTimeMillis());
            LauncherIntents.startDefaultLauncher(activity);
        } else {
            if (activity.enterEtp) {
                // Falls back to starting the launcher when no target intent was passed in.
                if (intent != null) {
                    activity.startActivity(intent);
                } else {
                    LauncherIntents.startEtpLauncher(activity);
                }
            }
            activity.finish();
        }
    }
}
