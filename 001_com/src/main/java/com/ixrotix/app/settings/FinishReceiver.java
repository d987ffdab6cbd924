/*
 * Broadcast receiver that finishes the EtpPreferenceHeader it was built for on any intent it
 * receives, ignoring the intent's contents.
 */
package com.ixrotix.app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.util.EtpLog;

class FinishReceiver extends BroadcastReceiver
{
    private final EtpPreferenceHeader header;

    FinishReceiver(EtpPreferenceHeader header)
    {
        this.header = header;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        EtpLog.info("EtpPreferenceHeader", "Received finish intent");
        header.finish();
    }
}
