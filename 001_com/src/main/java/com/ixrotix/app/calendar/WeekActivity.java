package com.ixrotix.app.calendar;

import android.text.format.DateUtils;

/**
 * The week view: the events of the seven days from the chosen day.
 */
public class WeekActivity extends AgendaActivity {
    @Override
    int viewIndex() {
        return 3;
    }

    @Override
    long rangeEnd(long start) {
        return start + 7 * DateUtils.DAY_IN_MILLIS;
    }
}
