/*
 * Copies the date picked in a DatePickerDialog into the settings' pickedTime and applies it to
 * dateTarget. prepareDateChange runs before the fields are written, and month arrives 0-based from
 * the picker, January being 0, and is stored unchanged.
 */
package com.ixrotix.app.email.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class OofDateSetListener implements DatePickerDialog.OnDateSetListener
{
	final OofMessageSettings settings;

	public void onDateSet(DatePicker view, int year, int month, int day)
	{
		settings.prepareDateChange();
		settings.pickedTime.year = year;
		settings.pickedTime.month = month;
		settings.pickedTime.monthDay = day;
		settings.applyDate(settings.dateTarget, settings.pickedTime);
	}

	OofDateSetListener(OofMessageSettings settings)
	{
		super();
		this.settings = settings;
	}
}
