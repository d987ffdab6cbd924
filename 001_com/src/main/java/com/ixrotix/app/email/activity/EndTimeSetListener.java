/*
 * Applies a picked time to the out-of-office end time and refreshes the end time label.
 */
package com.ixrotix.app.email.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final OofMessageSettings settings;

    EndTimeSetListener(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The form is marked changed before the write. Only hour and minute change, so the end
        // date stays as it was.
        settings.markChanged();
        settings.endTime.hour = hourOfDay;
        settings.endTime.minute = minute;
        settings.updateTimeView(settings.endTimeView, settings.endTime);
    }
}
