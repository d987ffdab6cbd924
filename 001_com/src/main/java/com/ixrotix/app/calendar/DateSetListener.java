package com.ixrotix.app.calendar;

import android.app.DatePickerDialog;
import android.text.format.DateUtils;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Takes the date picked for the start, due or reminder date of the task whose button opened the
 * picker, and shows it on that button.
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    private final EditTask activity;
    private final Button button;

    DateSetListener(EditTask activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        GregorianCalendar date;
        if (button == activity.startDateButton) {
            date = activity.startDate;
        } else if (button == activity.endDateButton) {
            date = activity.endDate;
        } else {
            date = activity.reminderTime;
        }
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        button.setText(DateUtils.formatDateTime(activity, date.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR));
    }
}
