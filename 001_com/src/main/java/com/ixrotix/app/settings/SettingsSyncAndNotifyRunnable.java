/*
 * Restores settings from the server for the activity's account, then cleans up. With an empty or
 * null account email the restore and the refresh message are skipped, but the progress dialog is
 * still dismissed and POST_NOTIFICATION is still broadcast. The refresh goes through the handler
 * as empty message 0, so the reload runs on the handler's thread.
 */
package com.ixrotix.app.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import ixrotix.util.SettingsSync;

class SettingsSyncAndNotifyRunnable implements Runnable
{
    final EtpSettingsActivity owner;
    final Handler handler;
    final ProgressDialog dialog;

    SettingsSyncAndNotifyRunnable(EtpSettingsActivity owner, Handler handler, ProgressDialog dialog)
    {
        this.owner = owner;
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        String key = owner.serviceClient.getAccountEmail();
        if (key != null && !key.equals("")) {
            SettingsSync.restoreSettingsFromServer(owner.context, owner.serviceClient.getAccountEmail());
            handler.sendEmptyMessage(0); // refresh screen
        }
        dialog.dismiss();

        owner.context.sendBroadcast(new Intent("com.ixrotix.app.launcher.action.POST_NOTIFICATION"));
    }
}
