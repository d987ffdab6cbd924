/*
 * Uploads the activity's settings for its current account email, passing null as the third
 * argument.
 */
package com.ixrotix.app.settings;

import ixrotix.util.SettingsSync;

class SettingsUploadRunnable implements Runnable
{
    final EtpSettingsActivity owner;

    SettingsUploadRunnable(EtpSettingsActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        SettingsSync.uploadSettings(owner.context, owner.serviceClient.getAccountEmail(), null);
    }
}
