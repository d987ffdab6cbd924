package ixrotix.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import ixrotix.database.sqlite.SqliteWrapper;

/**
 * Provider 'sms'
 */

public final class SmsContract implements BaseColumns {

    public static final Uri SMS_URI = Uri.parse("content://etp.sms");

    /**
     * Add an SMS to the given URI.
     *
     * @param resolver the content resolver to use
     * @param uri the URI to add the message to
     * @param address the address of the sender
     * @param body the body of the message
     * @param subject the pseudo-subject of the message
     * @param date the timestamp for the message
     * @param read true if the message has been read, false if not
     * @param deliveryReport true if a delivery report was requested, false if not
     * @return the URI for the new message
     */
    public static Uri insertSms(ContentResolver resolver, Uri uri, String address,
            String body, String subject, Long date, boolean read, boolean deliveryReport) {
        return insertSmsWithThread(resolver, uri, address, body, subject, date, read,
                deliveryReport, -1L);
    }

    /**
     * Same as insertSms, plus thread_id. A threadId of -1 leaves thread_id out, and a null date
     * leaves date out.
     */
    public static Uri insertSmsWithThread(ContentResolver resolver, Uri uri, String address,
            String body, String subject, Long date, boolean read, boolean deliveryReport, long threadId) {
        ContentValues values = new ContentValues(7);

        values.put("address", address);
        if (date != null) {
            values.put("date", date);
        }
        values.put("read", read ? 1 : 0);
        values.put("subject", subject);
        values.put("body", body);
        // The status column is written only when a delivery report is requested.
        if (deliveryReport) {
            values.put("status", 32);
        }
        if (threadId != -1L) {
            values.put("thread_id", threadId);
        }
        return resolver.insert(uri, values);
    }

    /**
     * @param context: Current application context;
     * @param uri: Record uri of sms {@link Uri};
     * @param Type: value for the type column of the sms table;
     * @param errorCode: value written to the error_code column;
     *
     *                   Types 5 and 6 mark the message as unread, types 2, 4 and 3000
     *              mark it as read;
     *
     * @return True: if exactly one row has been updated;
     *
     *         False; otherwise, or if the uri is null or the type is not handled;
     */
    public static boolean updateSmsStatus(Context context, Uri uri, int Type, int errorCode) {
        boolean result = false;

        if (null != uri) {
            boolean readChecked = true;
            boolean setUnread = false;
            // Types 1 and 3 update type and error_code but leave read alone. Unlisted types return
            // false without any update.
            switch (Type) {
                case 1:
                case 3:
                    readChecked = false;
                    break;
                case 5:
                case 6:
                    readChecked = false;
                    setUnread = true;
                    break;
                case 2:
                case 4:
                case 3000:
                    break;
                default:
                    return result;
            }

            ContentValues values = new ContentValues(3);
            values.put("type", Type);
            if( setUnread == true) {
                values.put("read", 0);
            } else if (readChecked == true){
                values.put("read", 1);
            }
            values.put("error_code", errorCode);

            // Returns true only for exactly one row, so a uri that matches several rows reports
            // false even though they were updated.
            int rows = SqliteWrapper.update(context, context.getContentResolver(), uri, values,
                    null, null);
            if (1 == rows) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Types 2, 4, 5, 6 and 3000 count as outgoing; every other type, including 1 and 3, does not.
     */
    public static boolean isOutgoingType(int type) {
        boolean ret = false;
        switch (type) {
            case 5:
            case 2:
            case 6:
            case 4:
            case 3000:
                ret = true;
                break;

            default:
                break;
        }
        return ret;
    }
}
