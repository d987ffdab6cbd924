/*
 * Edits one task, or creates one when the intent carries no data URI. onCreate wires every button
 * to onClick. It then either loads the TaskRecord named by the URI's last path segment and shows
 * its fields, or starts a blank record with delete hidden and save disabled. The date and time
 * buttons open picker dialogs seeded from the startDate, endDate and reminderTime calendars, which
 * stay null until they hold a value. On save, fillTask copies the widgets and calendars into the
 * record, and commitTask inserts or updates it and then reschedules; the activity stays registered
 * under "task" in ActivityRegistry from onCreate until onDestroy.
 */
package com.ixrotix.app.calendar;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ixrotix.app.Activity;
import ixrotix.util.ActivityRegistry;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class EditTask extends Activity implements View.OnClickListener {
    /**
     * Null means no start date has been chosen yet, and fillTask then stores a null start time.
     */
    GregorianCalendar startDate;
    GregorianCalendar endDate;
    /**
     * This is kept even after all-day is unchecked, and fillTask still writes it whenever it is
     * non-null.
     */
    GregorianCalendar reminderTime;
    Button startDateButton;
    Button endDateButton;
    Button reminderDateButton;
    Button reminderTimeButton;
    Button saveButton;
    private CheckBox allDayCheckBox;
    private TextView titleEdit;
    private Button cancelButton;
    private Spinner repeatSpinner;
    private Spinner statusSpinner;
    private Button deleteButton;
    /**
     * commitTask uses this to decide whether the record is inserted or updated.
     */
    private boolean isNewTask;
    private TaskRecord task;
    private Uri taskUri;
    static final TimeZone utcTimeZone = TimeZone.getTimeZone("GMT");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.addActivity("task", this);
        setContentView(LayoutRes.edit_task);
        // FLAG_TRANSLUCENT_NAVIGATION
        getWindow().clearFlags(134217728);
        startDateButton = (Button) findViewById(IdRes.start_date);
        endDateButton = (Button) findViewById(IdRes.end_date);
        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        allDayCheckBox = (CheckBox) findViewById(IdRes.all_day);
        reminderDateButton = (Button) findViewById(IdRes.reminder_date);
        reminderTimeButton = (Button) findViewById(IdRes.reminder_time);
        allDayCheckBox.setOnClickListener(this);
        reminderDateButton.setOnClickListener(this);
        reminderTimeButton.setOnClickListener(this);
        saveButton = (Button) findViewById(IdRes.save);
        cancelButton = (Button) findViewById(IdRes.cancel);
        deleteButton = (Button) findViewById(IdRes.delete);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        titleEdit = (TextView) findViewById(IdRes.title);
        titleEdit.addTextChangedListener(new TitleTextWatcher(this));

        statusSpinner = (Spinner) findViewById(IdRes.status);
        repeatSpinner = (Spinner) findViewById(IdRes.repeat);
        isNewTask = false;
        taskUri = getIntent().getData();
        if (taskUri != null) {
            // The last path segment must parse as a long id, because Long.parseLong throws on
            // anything else.
            task = TaskRecord.load(this, Long.parseLong(taskUri
                    .getLastPathSegment()));
            // In case of invalid URI
            if (task == null) {
                finish();
                return;
            }

            populateFields(task);
        } else {
            isNewTask = true;
        }
        // A new task starts at status spinner position 1, which fillTask saves as status 1 (2 -
        // 1). The reminder buttons start off because all-day is unchecked.
        if(isNewTask) {
            task = new TaskRecord();
            deleteButton.setVisibility(View.GONE);
            saveButton.setEnabled(false);
            statusSpinner.setSelection(1);
            allDayCheckBox.setChecked(false);
            reminderDateButton.setEnabled(false);
            reminderTimeButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        ActivityRegistry.removeActivity("task", this);
        super.onDestroy();
    }

    private void populateFields(TaskRecord task) {
        titleEdit.setText(task.title);
        ((TextView) findViewById(IdRes.description))
                .setText(task.description);
        if (task.startTime != null) {
            startDate = new GregorianCalendar();
            startDate.setTimeInMillis(task.startTime.longValue());
            setDateText(startDateButton, task.startTime.longValue());
        }
        if (task.endTime != null) {
            endDate = new GregorianCalendar();
            endDate.setTimeInMillis(task.endTime.longValue());
            setDateText(endDateButton, task.endTime.longValue());
        }
        if (task.reminderTime != null) {
            reminderTime = new GregorianCalendar();
            reminderTime.setTimeInMillis(task.reminderTime.longValue());
            setDateText(reminderDateButton, task.reminderTime.longValue());
            setTimeText(reminderTimeButton, task.reminderTime.longValue());
        }
        boolean allDayOn = false;
        // Only the value 1 counts as all-day, and any other value leaves the box unchecked.
        if (task.allDay == 1) {
            allDayOn = true;
        }
        allDayCheckBox.setChecked(allDayOn);
        // The reminder buttons can be used only while all-day is checked, which matches the
        // all_day branch of onClick.
        reminderDateButton.setEnabled(allDayOn);
        reminderTimeButton.setEnabled(allDayOn);

        int status = task.status;
        // Spinner positions run opposite to status values: status 2 shows position 0 and status 0
        // shows position 2. fillTask applies the same 2 - x to convert back.
        status = 2 - status;
        statusSpinner.setSelection(status);

        int repeat = task.repeat;
        // With repeat -1 the spinner keeps its default position, and fillTask then saves that
        // position instead of -1.
        if (repeat != -1) {
            repeatSpinner.setSelection(repeat);
        }
    }
    private void setDateText(TextView tv, long millis) {
        // Shows the abbreviated weekday, the date with an abbreviated month, and the year in the
        // user's locale, without the time.
        tv.setText(DateUtils.formatDateTime(this, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_MONTH
                        | DateUtils.FORMAT_SHOW_YEAR));
    }

    final void setTimeText(TextView tv, long millis) {
        // Shows only the time of day.
        tv.setText(DateUtils.formatDateTime(this, millis,
                DateUtils.FORMAT_SHOW_TIME));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.save) {
            // fillTask must run first, so the record holds the on-screen values before it is
            // written.
            fillTask(task);
            commitTask(task,isNewTask);
            setResult(Activity.RESULT_OK);
            Toast.makeText(this, StringRes.task_saved,Toast.LENGTH_SHORT).show();
            finish();
        } else if (viewId == IdRes.cancel) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (viewId == IdRes.delete) {
            // Deletes by the record's id. The delete button is hidden for new tasks, so this id
            // always comes from a loaded record.
            TaskRecord.delete(this, task.id);
            setResult(Activity.RESULT_OK);
            finish();
        } else if (viewId == IdRes.start_date) {
            // With no start date yet, the picker opens on today with the time set to midnight.
            if (startDate == null) {
                startDate = new GregorianCalendar();
                resetTimeOfDay(startDate);
            }
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no offset is needed.
            DatePickerDialog dialog = new DatePickerDialog(this,
                    new DateSetListener(this, startDateButton),
                    startDate.get(Calendar.YEAR), startDate
                            .get(Calendar.MONTH), startDate
                            .get(Calendar.DAY_OF_MONTH));
            dialog.setOnShowListener(new StartDateShowListener(this));
            dialog.show();
        } else if (viewId == IdRes.end_date) {
            if (endDate == null) {
                endDate = new GregorianCalendar();
                resetTimeOfDay(endDate);
            }
            DatePickerDialog dialog = new DatePickerDialog(this,
                    new DateSetListener(this, endDateButton),
                    endDate.get(Calendar.YEAR), endDate
                            .get(Calendar.MONTH), endDate
                            .get(Calendar.DAY_OF_MONTH));
            dialog.setOnShowListener(new EndDateShowListener(this));
            dialog.show();
        } else if (viewId == IdRes.all_day) {
            // The click has already toggled the box, so isChecked gives its new state.
            if (allDayCheckBox.isChecked()) {
                reminderDateButton.setEnabled(true);
                reminderTimeButton.setEnabled(true);
                // The first time all-day is turned on, the reminder defaults to today at 09:00:00,
                // and an earlier reminder is kept.
                if (reminderTime == null) {
                    reminderTime = new GregorianCalendar();
                    reminderTime.set(Calendar.HOUR_OF_DAY, 9);
                    reminderTime.set(Calendar.MINUTE, 0);
                    reminderTime.set(Calendar.SECOND, 0);
                }
                setDateText(reminderDateButton, reminderTime
                        .getTimeInMillis());
                setTimeText(reminderTimeButton, reminderTime
                        .getTimeInMillis());

            } else {
                reminderDateButton.setEnabled(false);
                reminderTimeButton.setEnabled(false);
            }
        } else if (viewId == IdRes.reminder_date) {
            // Without a reminderTime these buttons do nothing. One exists once all-day has been
            // checked or when a loaded task had a reminder.
            if (reminderTime != null) {
                DatePickerDialog dialog = new DatePickerDialog(this,
                        new DateSetListener(this, reminderDateButton),
                        reminderTime.get(Calendar.YEAR),
                        reminderTime.get(Calendar.MONTH), reminderTime
                                .get(Calendar.DAY_OF_MONTH));
                dialog.setOnShowListener(new ReminderDateShowListener(this));
                dialog.show();
            }
        } else if (viewId == IdRes.reminder_time) {
            if (reminderTime != null) {
                TimePickerDialog dialog = new TimePickerDialog(this,
                        new ReminderTimeSetListener(this, reminderTimeButton),
                        reminderTime.get(Calendar.HOUR_OF_DAY),
                        reminderTime.get(Calendar.MINUTE), DateFormat
                                .is24HourFormat(this));
                dialog.setOnShowListener(new ReminderTimeShowListener(this));
                dialog.setTitle(StringRes.reminder_time_title);
                dialog.show();
            }
        }
    }

	private void commitTask(TaskRecord task, boolean isNewTask) {
		if (isNewTask) {
			TaskRecord.insert(this, task);
		}
		else {
			TaskRecord.update(this, task);
		}
		// This runs after both insert and update, so the scheduling sees the saved record.
		TaskRecord.reschedule(this);
	}

    private void fillTask(TaskRecord task) {
        task.title = titleEdit.getText().toString();

        task.description = ((TextView) findViewById(IdRes.description))
                .getText().toString();
        // originalStartTime always mirrors startTime, including null when there is no start date,
        // and the end times follow the same rule.
        if (startDate != null) {
            long time = startDate.getTimeInMillis();
            task.startTime = time;
            task.originalStartTime = time;
        } else {
            task.startTime = null;
            task.originalStartTime = null;
        }
        if (endDate != null) {
            long time = endDate.getTimeInMillis();
            task.endTime = time;
            task.originalEndTime = time;
        } else {
            task.endTime = null;
            task.originalEndTime = null;
        }
        // A null reminderTime leaves task.reminderTime as it was, so a new record keeps its
        // default and a loaded one keeps its stored value.
        if (reminderTime != null) {
            task.reminderTime = reminderTime.getTimeInMillis();
        }
        // Stores 1 for checked and 0 for unchecked, the values that populateFields reads back.
        task.allDay = allDayCheckBox.isChecked() == true ? 1 : 0;
        task.repeat = repeatSpinner.getSelectedItemPosition();
        task.status = 2 - statusSpinner.getSelectedItemPosition();
        // Every save marks the record modified by setting this to 1.
        task.modified = 1;
    }

    private void resetTimeOfDay(GregorianCalendar cal) {
        // Keeps the year, month and day and sets the hour, minute and second to 0, so 14:35:20
        // becomes 00:00:00 on the same day.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                .get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    }
}
