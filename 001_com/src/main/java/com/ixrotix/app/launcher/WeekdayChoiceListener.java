/*
 * Copies each weekday tick into the shared checkedWeekdays array, indexed by item position. This
 * is the same array that was handed to the dialog.
 */
package com.ixrotix.app.launcher;

import android.content.DialogInterface;

class WeekdayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final WorkHoursClickListener owner;

    //constructor
    WeekdayChoiceListener(WorkHoursClickListener workHoursClickListener) {
        owner = workHoursClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        owner.adapter.hours.checkedWeekdays[which] = isChecked;
    }
}
