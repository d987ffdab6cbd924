/*
 * Holds the parsed outbox URI of the etp.sms authority.
 */
package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'sms/outbox'
 */

public final class SmsOutboxContract implements BaseColumns {

    public static final Uri SMS_OUTBOX_URI = Uri.parse("content://etp.sms/outbox");

}
