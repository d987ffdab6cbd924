package com.ixrotix.app.calendar;

import com.ixrotix.divide.enterprise.R;

/** Strings of the calendar, each field the R.string of the same name. */
final class StringRes {
    static final int calendar_accept = R.string.calendar_accept;
    static final int calendar_decline = R.string.calendar_decline;
    static final int calendar_tentative = R.string.calendar_tentative;
    static final int calendar_all_day = R.string.calendar_all_day;
    static final int calendar_due_date = R.string.calendar_due_date;
    static final int calendar_new_task = R.string.calendar_new_task;
    static final int calendar_settings = R.string.calendar_settings;
    static final int calendar_start_date = R.string.calendar_start_date;
    static final int calendar_task_list = R.string.calendar_task_list;
    static final int calendar_today = R.string.calendar_today;
    static final int mark_done = R.string.mark_done;
    static final int mark_undone = R.string.mark_undone;
    static final int reminder_time_title = R.string.reminder_time_title;
    static final int task_added = R.string.task_added;
    static final int task_saved = R.string.task_saved;

    private StringRes() {
    }
}
