/*
 * Commits the weekday choices on the positive button by having the work-hours screen apply its
 * checked array through updateWeekdays.
 */
package com.ixrotix.app.launcher;

import android.content.DialogInterface;

class WeekdayOkListener implements DialogInterface.OnClickListener {
    final WorkHoursClickListener owner;

    //constructor
    WeekdayOkListener(WorkHoursClickListener workHoursClickListener) {
        owner = workHoursClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.adapter.hours.updateWeekdays();
    }
}
