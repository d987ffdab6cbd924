/*
 * Dialog button listener that cancels the dialog it is attached to, whichever button was pressed.
 */
package com.ixrotix.app.settings;

import android.content.DialogInterface;

class BaseCancelClickListener implements DialogInterface.OnClickListener
{
    final EtpSettingsFragment owner;

    BaseCancelClickListener(EtpSettingsFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
