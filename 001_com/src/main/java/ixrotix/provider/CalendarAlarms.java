package ixrotix.provider;

import android.net.Uri;

import ixrotix.data.EtpCalendarContract;

/** The fired alarms (calendar alerts) of the ETP calendar provider; state 1 fired, 2 dismissed. */
public final class CalendarAlarms {
    public static final Uri alarmsUri = Uri.withAppendedPath(EtpCalendarContract.CALENDAR_URI, "calendar_alerts");

    private CalendarAlarms() {
    }
}
