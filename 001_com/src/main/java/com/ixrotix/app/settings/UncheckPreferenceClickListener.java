/*
 * Dialog button listener that unchecks the given checkbox preference, whichever button is pressed,
 * so that button leaves the option off.
 */
package com.ixrotix.app.settings;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class UncheckPreferenceClickListener implements DialogInterface.OnClickListener
{
    final EtpSettingsActivity owner;
    final CheckBoxPreference preference;

    UncheckPreferenceClickListener(EtpSettingsActivity owner, CheckBoxPreference preference)
    {
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        preference.setChecked(false);
    }
}
