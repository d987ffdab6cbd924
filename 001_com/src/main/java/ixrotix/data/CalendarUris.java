package ixrotix.data;

import android.net.Uri;

/** The calendars table of the ETP calendar provider. */
public final class CalendarUris {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(EtpCalendarContract.CALENDAR_URI, "calendars");

    private CalendarUris() {
    }
}
