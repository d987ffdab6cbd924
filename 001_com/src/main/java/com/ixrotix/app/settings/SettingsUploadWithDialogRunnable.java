/*
 * Uploads the activity's settings for its current account email, then dismisses the given progress
 * dialog once uploadSettings returns.
 */
package com.ixrotix.app.settings;

import android.app.ProgressDialog;

import ixrotix.util.SettingsSync;

class SettingsUploadWithDialogRunnable implements Runnable
{
    final EtpSettingsActivity owner;
    final ProgressDialog dialog;

    SettingsUploadWithDialogRunnable(EtpSettingsActivity owner, ProgressDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        SettingsSync.uploadSettings(owner.context, owner.serviceClient.getAccountEmail(), null);
        dialog.dismiss();
    }
}
