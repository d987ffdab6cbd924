/*
 * Handler that, for any message, reloads the owner fragment's settings values on the handler's
 * thread.
 */
package com.ixrotix.app.settings;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{
    final EtpSettingsFragment owner;

    RefreshHandler(EtpSettingsFragment owner)
    {
        this.owner = owner;
    }


    @Override
    public void handleMessage(Message msg)
    {
        owner.loadSettingsValue();
    }
}
