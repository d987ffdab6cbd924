/*
 * Records the tapped row as the preference's selected index and previews its ringtone, so a later
 * OK press saves that row's value.
 */
package com.ixrotix.preference;

import android.content.DialogInterface;

class RingtoneClickListener implements DialogInterface.OnClickListener {

    final EtpRingtonePreference preference;

    RingtoneClickListener(EtpRingtonePreference preference) {

        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        preference.selectedIndex = which;
        preference.playRingtone(which);
    }
}
