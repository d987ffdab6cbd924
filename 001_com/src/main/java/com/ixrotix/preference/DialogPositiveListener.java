/*
 * Handles the OK button of the ringtone dialog. If a row is selected and the change listener
 * accepts that row's entry value, it saves the value, then it closes the dialog.
 */
package com.ixrotix.preference;

import android.content.DialogInterface;

class DialogPositiveListener implements DialogInterface.OnClickListener {

    final EtpRingtonePreference preference;

    DialogPositiveListener(EtpRingtonePreference preference) {

        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // selectedIndex is -1 when the saved value matched no entry and no row was tapped; nothing
        // is saved in that case.
        if (preference.selectedIndex >= 0 && preference.getEntryValues() != null) {

            String value = preference.getEntryValues()[preference.selectedIndex].toString();
            if(preference.callChangeListener(value)) {

                preference.setValue(value);
            }
        }
        dialog.dismiss();
    }
}
