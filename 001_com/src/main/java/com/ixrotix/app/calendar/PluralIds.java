package com.ixrotix.app.calendar;

import com.ixrotix.divide.enterprise.R;

/** Plurals of the calendar, each field the R.plurals of the same name. */
final class PluralIds {
    static final int tasks_deleted = R.plurals.tasks_deleted;

    private PluralIds() {
    }
}
