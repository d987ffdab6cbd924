package com.ixrotix.app.calendar;

import com.ixrotix.divide.enterprise.R;

/** Menus of the calendar, each field the R.menu of the same name. */
final class MenuIds {
    static final int task_menu = R.menu.task_menu;

    private MenuIds() {
    }
}
