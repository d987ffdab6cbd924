package com.ixrotix.app.calendar;

import com.ixrotix.divide.enterprise.R;

/** Drawables of the calendar, each field the R.drawable of the same name. */
final class DrawableRes {
    static final int app_day_next = R.drawable.app_day_next;
    static final int app_day_prev = R.drawable.app_day_prev;
    static final int app_day_task_add = R.drawable.app_day_task_add;
    static final int app_day_task_list = R.drawable.app_day_task_list;
    static final int ic_tab_agenda = R.drawable.ic_tab_agenda;
    static final int ic_tab_day = R.drawable.ic_tab_day;
    static final int ic_tab_month = R.drawable.ic_tab_month;
    static final int ic_tab_week = R.drawable.ic_tab_week;
    static final int multi_state_default = R.drawable.multi_state_default;

    private DrawableRes() {
    }
}
