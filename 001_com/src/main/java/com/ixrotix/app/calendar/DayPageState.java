package com.ixrotix.app.calendar;

import android.text.format.Time;

/**
 * A page of the day screen that can tell which day it shows.
 */
public interface DayPageState {
    Time getState();
}
