/*
 * Stores the hour and minute picked in a TimePickerDialog into WorkHours, and both fields are set
 * before updateStartTime2 is called.
 */
package com.ixrotix.app.launcher;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class WorkHoursTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final WorkHours hours;

    WorkHoursTimeSetListener(WorkHours hours) {
        this.hours = hours;
    }

    @Override
    public void onTimeSet(TimePicker timepicker, int hourOfDay, int minute) {
        hours.hour = hourOfDay;
        hours.minute = minute;
        hours.updateStartTime2();
    }
}
