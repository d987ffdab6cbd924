package ixrotix.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'sms/inbox'
 */

public final class SmsInboxContract implements BaseColumns {

    /**
     * Inbox path under the etp.sms authority, used by insertInboxSms below.
     */
    public static final Uri SMS_INBOX_URI = Uri.parse("content://etp.sms/inbox");

    /**
     * Add an SMS to the Inbox.
     *
     * @param resolver the content resolver to use
     * @param address the address of the sender
     * @param body the body of the message
     * @param subject the pseudo-subject of the message
     * @param date the timestamp for the message
     * @param read true if the message has been read, false if not
     * @return the URI for the new message
     */
    public static Uri insertInboxSms(ContentResolver resolver, String address, String body,
            String subject, Long date, boolean read) {
        // Inbox inserts never request a delivery report, so no status is written, and thread_id is
        // left out.
        return SmsContract.insertSms(resolver, SMS_INBOX_URI, address,
                body, subject, date, read, false /* deliveryReport */);
    }

}
