/*
 * Gives the weekday dialog's negative button no action. The dialog closes through standard button
 * behaviour, and updateWeekdays is not called.
 */
package com.ixrotix.app.launcher;

import android.content.DialogInterface;

class WeekdayCancelListener implements DialogInterface.OnClickListener {
    final WorkHoursClickListener owner;

    //constructor
    WeekdayCancelListener(WorkHoursClickListener workHoursClickListener) {
        owner = workHoursClickListener;

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
