/*
 * Dialog button listener that stores the fixed enabled flag as the string "true" or "false" under
 * the development_mode setting in the default scope. It then broadcasts development_mode_changed;
 * the write comes first so receivers that read the setting see the new value.
 */
package com.ixrotix.app.settings;

import android.content.DialogInterface;
import android.content.Intent;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

class DevelopmentModeClickListener implements DialogInterface.OnClickListener
{
    final EtpSettingsActivity owner;
    final boolean enabled;

    DevelopmentModeClickListener(EtpSettingsActivity owner, boolean enabled)
    {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String enabledVal = String.valueOf(enabled);
        SettingsStore.put(owner.context, SettingsScope.DEFAULT, "com.ixrotix.app.launcher.development_mode", enabledVal);
        owner.context.sendBroadcast(new Intent("com.ixrotix.intent.action.development_mode_changed"));
    }
}
