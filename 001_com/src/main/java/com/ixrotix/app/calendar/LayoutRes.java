package com.ixrotix.app.calendar;

import com.ixrotix.divide.enterprise.R;

/** Layouts of the calendar, each field the R.layout of the same name. */
final class LayoutRes {
    static final int day_activity = R.layout.day_activity;
    static final int edit_task = R.layout.edit_task;
    static final int month_activity = R.layout.month_activity;
    static final int task_activity = R.layout.task_activity;

    private LayoutRes() {
    }
}
