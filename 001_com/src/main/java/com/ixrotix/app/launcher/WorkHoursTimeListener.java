/*
 * Receives the time chosen in a picker and stores the hour and minute in the shared work-hours
 * state. It calls updateEndTime2 only after both values are assigned.
 */
package com.ixrotix.app.launcher;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class WorkHoursTimeListener implements TimePickerDialog.OnTimeSetListener {

    final WorkHours hours;

    //constructor
    WorkHoursTimeListener(WorkHours work) {
        super();
        hours = work;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hours.hour = hourOfDay;
        hours.minute = minute;
        //call update end time
        hours.updateEndTime2();
    }


}
