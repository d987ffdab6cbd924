/*
 * Holds one parsed content URI for the etp.com.android.calendar authority and nothing else.
 */
package ixrotix.data;

import android.net.Uri;

/**
 * Provider 'com.android.calendar'
 */

public final class EtpCalendarContract {

    public static final Uri CALENDAR_URI = Uri.parse("content://etp.com.android.calendar");

}
