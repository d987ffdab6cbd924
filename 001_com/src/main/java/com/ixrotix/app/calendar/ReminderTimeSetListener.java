package com.ixrotix.app.calendar;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Takes the reminder time picked and shows it on the reminder time button.
 */
class ReminderTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final EditTask activity;
    private final Button button;

    ReminderTimeSetListener(EditTask activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.reminderTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        activity.reminderTime.set(Calendar.MINUTE, minute);
        activity.reminderTime.set(Calendar.SECOND, 0);
        activity.setTimeText(button, activity.reminderTime.getTimeInMillis());
    }
}
