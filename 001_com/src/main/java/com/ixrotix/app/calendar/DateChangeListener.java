package com.ixrotix.app.calendar;

import android.text.format.Time;

/**
 * A calendar view whose shown time can be changed, e.g. from the options menu.
 */
public interface DateChangeListener {
    void setTime(Time time, boolean isDaySwitch);

    long getSelectedTime();

    boolean isAllDay();
}
