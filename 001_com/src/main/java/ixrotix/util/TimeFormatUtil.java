/*
 * Formats epoch milliseconds as %D %H:%M:%S, that is month/day/year then 24-hour time.
 */
package ixrotix.util;

import android.text.format.Time;

public class TimeFormatUtil {
    public static String formatTime(long time) {
        Time t = new Time();
        t.set(time);
        return t.format("%D %H:%M:%S");
    }
}
