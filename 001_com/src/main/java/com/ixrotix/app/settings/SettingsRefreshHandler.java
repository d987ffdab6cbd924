/*
 * Handler that, for any message, reloads the owner activity's settings values on the handler's
 * thread.
 */
package com.ixrotix.app.settings;

import android.os.Handler;
import android.os.Message;

class SettingsRefreshHandler extends Handler
{
    final EtpSettingsActivity owner;

    SettingsRefreshHandler(EtpSettingsActivity owner)
    {
        this.owner = owner;
    }


    @Override
    public void handleMessage(Message msg)
    {
        owner.loadSettingsValues();
    }
}
