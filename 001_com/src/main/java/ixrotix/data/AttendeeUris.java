package ixrotix.data;

import android.net.Uri;

/** The attendees table of the ETP calendar provider. */
public final class AttendeeUris {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(EtpCalendarContract.CALENDAR_URI, "attendees");
    public static final Uri ATTENDEES = CONTENT_URI;

    private AttendeeUris() {
    }
}
