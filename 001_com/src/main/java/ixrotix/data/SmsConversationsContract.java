/*
 * Holds the conversations URI of the etp.sms authority, alongside SmsContract's base URI.
 */
package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'conversations'
 */

public final class SmsConversationsContract implements BaseColumns {

    public static final Uri SMS_CONVERSATIONS_URI = Uri.parse("content://etp.sms/conversations");

}
