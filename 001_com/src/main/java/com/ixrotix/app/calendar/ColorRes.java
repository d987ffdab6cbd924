package com.ixrotix.app.calendar;

import com.ixrotix.divide.enterprise.R;

/** Colours of the calendar, each field the R.color of the same name. */
final class ColorRes {
    static final int weekday_primary = R.color.weekday_primary;
    static final int weekday_secondary = R.color.weekday_secondary;

    private ColorRes() {
    }
}
