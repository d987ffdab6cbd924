/*
 * Uploads the fragment's settings for its current account email, then dismisses the given progress
 * dialog once uploadSettings returns.
 */
package com.ixrotix.app.settings;

import android.app.ProgressDialog;

import ixrotix.util.SettingsSync;

class UploadWithDialogRunnable implements Runnable
{
    final EtpSettingsFragment owner;
    final ProgressDialog dialog;

    UploadWithDialogRunnable(EtpSettingsFragment owner, ProgressDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        SettingsSync.uploadSettings(owner.context, owner.serviceHelper.getAccountEmail(), null);
        dialog.dismiss();
    }
}
