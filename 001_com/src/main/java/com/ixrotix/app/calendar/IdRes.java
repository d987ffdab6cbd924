package com.ixrotix.app.calendar;

import com.ixrotix.divide.enterprise.R;

/** View and menu ids of the calendar, each field the R.id of the same name. */
final class IdRes {
    static final int add_task_button = R.id.add_task_button;
    static final int agenda_tab = R.id.agenda_tab;
    static final int all_day = R.id.all_day;
    static final int app_day_next = R.id.app_day_next;
    static final int app_day_prev = R.id.app_day_prev;
    static final int app_day_task_add = R.id.app_day_task_add;
    static final int app_day_task_list = R.id.app_day_task_list;
    static final int app_day_today = R.id.app_day_today;
    static final int cancel = R.id.cancel;
    static final int clear_selection = R.id.clear_selection;
    static final int day_pages = R.id.day_pages;
    static final int day_tab = R.id.day_tab;
    static final int delete = R.id.delete;
    static final int delete_button = R.id.delete_button;
    static final int description = R.id.description;
    static final int done_button = R.id.done_button;
    static final int end_date = R.id.end_date;
    static final int month_tab = R.id.month_tab;
    static final int progress = R.id.progress;
    static final int progress_circular = R.id.progress_circular;
    static final int reminder_date = R.id.reminder_date;
    static final int reminder_time = R.id.reminder_time;
    static final int repeat = R.id.repeat;
    static final int save = R.id.save;
    static final int selection_group = R.id.selection_group;
    static final int selection_panel = R.id.selection_panel;
    static final int start_date = R.id.start_date;
    static final int status = R.id.status;
    static final int switcher = R.id.switcher;
    static final int task_title_input = R.id.task_title_input;
    static final int title = R.id.title;
    static final int today_tab = R.id.today_tab;
    static final int week_tab = R.id.week_tab;
    static final int weekday0 = R.id.weekday0;
    static final int weekday1 = R.id.weekday1;
    static final int weekday2 = R.id.weekday2;
    static final int weekday3 = R.id.weekday3;
    static final int weekday4 = R.id.weekday4;
    static final int weekday5 = R.id.weekday5;
    static final int weekday6 = R.id.weekday6;

    private IdRes() {
    }
}
