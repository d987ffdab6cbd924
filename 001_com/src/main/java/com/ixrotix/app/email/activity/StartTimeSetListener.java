/*
 * Writes a picked hour and minute into the start time, flags the form as changed and redraws the
 * start time label.
 */
package com.ixrotix.app.email.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final OofMessageSettings settings;

    StartTimeSetListener(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        settings.markChanged();
        // The start date fields are left untouched.
        settings.startTime.hour = hourOfDay;
        settings.startTime.minute = minute;
        settings.updateTimeView(settings.startTimeView, settings.startTime);
    }
}
