/*
 * Dialog button listener that, on any button, calls EtpSettingsFragment.showMessage with the owner
 * fragment's context and false.
 */
package com.ixrotix.app.settings;

import android.content.DialogInterface;

class DisableClickListener implements DialogInterface.OnClickListener
{
    final EtpSettingsFragment owner;

    DisableClickListener(EtpSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id)
    {
        EtpSettingsFragment.showMessage(owner.context, false);
    }
}
