/*
 * Uploads the fragment's settings for its current account email, passing null as the third
 * argument.
 */
package com.ixrotix.app.settings;

import ixrotix.util.SettingsSync;

class UploadRunnable implements Runnable
{
    final EtpSettingsFragment owner;

    UploadRunnable(EtpSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        SettingsSync.uploadSettings(owner.context, owner.serviceHelper.getAccountEmail(), null);
    }
}
