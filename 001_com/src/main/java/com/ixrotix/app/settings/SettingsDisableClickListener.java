/*
 * Dialog button listener that, on any button, calls EtpSettingsActivity.logSettingsOpened with the
 * owner activity and false.
 */
package com.ixrotix.app.settings;

import android.content.DialogInterface;

class SettingsDisableClickListener implements DialogInterface.OnClickListener
{
    final EtpSettingsActivity owner;
    SettingsDisableClickListener(EtpSettingsActivity owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        EtpSettingsActivity.logSettingsOpened(owner, false);
    }
}
