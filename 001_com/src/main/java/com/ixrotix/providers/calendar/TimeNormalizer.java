package com.ixrotix.providers.calendar;

import android.text.format.Time;

/**
 * Brings a Time whose fields were set out of range (day 0, day 31 of a 30-day month, ...) to the
 * real date, and fills in its week day.
 */
class TimeNormalizer {

    static void normalize(Time time) {
        time.normalize(true);
    }
}
