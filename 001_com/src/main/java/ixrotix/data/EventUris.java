package ixrotix.data;

import android.net.Uri;

/** Event tables of the ETP calendar provider (EtpCalendarContract.CALENDAR_URI). */
public final class EventUris {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(EtpCalendarContract.CALENDAR_URI, "events");
    public static final Uri EVENTS = CONTENT_URI;
    /** Invitations received as calendar files, kept apart until answered. */
    public static final Uri INVITATIONS_URI = Uri.withAppendedPath(EtpCalendarContract.CALENDAR_URI, "invitations");
    /** Events that a finished calendar sync brought in. */
    public static final Uri SYNC_EVENTS = Uri.withAppendedPath(EtpCalendarContract.CALENDAR_URI, "sync_events");

    private EventUris() {
    }
}
