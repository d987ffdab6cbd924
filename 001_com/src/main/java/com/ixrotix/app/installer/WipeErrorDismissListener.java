/*
 * OK-button handler for the wipe error dialog in Entrance. It deletes the error code file under
 * the storage directory that Entrance passed in and logs the outcome. It then cancels the dialog,
 * which fires Entrance.onCancel and continues to launchNextScreen.
 */
package com.ixrotix.app.installer;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;

class WipeErrorDismissListener implements DialogInterface.OnClickListener {
    final Entrance entrance;
    final String storageDir;

    WipeErrorDismissListener(Entrance entrance, String storageDir) {
        this.entrance = entrance;
        this.storageDir = storageDir;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // remove the stored error code once the user has seen the wipe device error
        String errorFilePath = storageDir + "wipe_device_error_code";
        // Built the same way as the path in Entrance, so storageDir must end with a slash.
        File errorFile = new File(errorFilePath);
        if (errorFile.exists()) {
            boolean flag = errorFile.delete();
            Log.d(Entrance.logTag, "delete wipe_device_error_code ok? " + flag);
        } else {
            Log.d(Entrance.logTag, "cannot delete wipe_device_error_code since it is not found");
        }
        // Cancel rather than dismiss, because only cancel reaches the OnCancelListener that moves
        // the flow on.
        dialog.cancel();
    }
}
