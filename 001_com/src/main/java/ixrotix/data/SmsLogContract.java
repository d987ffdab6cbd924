/*
 * Holds the SMS-log URIs under StatusStore.STATUS_URI: the table itself, then an inbox branch and
 * a sent branch, each with p and b children.
 */
package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'smslog'
 */

public final class SmsLogContract implements BaseColumns {

    public static final Uri SMSLOG_URI = Uri.withAppendedPath(StatusStore.STATUS_URI, "smslog");

    public static final Uri INBOX_URI = Uri.withAppendedPath(SMSLOG_URI, "inbox");
    public static final Uri INBOX_PART_URI = Uri.withAppendedPath(INBOX_URI, "p");
    public static final Uri INBOX_BODY_URI = Uri.withAppendedPath(INBOX_URI, "b");

    public static final Uri SENT_URI = Uri.withAppendedPath(SMSLOG_URI, "sent");
    public static final Uri SENT_PART_URI = Uri.withAppendedPath(SENT_URI, "p");
    public static final Uri SENT_BODY_URI = Uri.withAppendedPath(SENT_URI, "b");

}
