/*
 * Copies a picked date into the out-of-office start time and refreshes the start date label.
 */
package com.ixrotix.app.email.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    final OofMessageSettings settings;

    StartDateSetListener(OofMessageSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        settings.markChanged();
        settings.startTime.year = year;
        // DatePicker gives monthOfYear zero-based, so March arrives as 2 and is stored as it is.
        settings.startTime.month = monthOfYear;
        settings.startTime.monthDay = dayOfMonth;
        settings.updateDateView(settings.startDateView, settings.startTime);
    }
}
