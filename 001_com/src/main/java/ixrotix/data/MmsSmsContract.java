/*
 * Holds parsed URIs for the etp.mms-sms authority: the base, plus the conversations,
 * messages-by-phone, undelivered, draft, locked and search paths. The base URI keeps a trailing
 * slash, and PendingContract appends its own segment to it.
 */
package ixrotix.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Provider 'mms-sms'
 */

public final class MmsSmsContract implements BaseColumns {

    public static final Uri MMS_SMS_URI = Uri.parse("content://etp.mms-sms/");
    public static final Uri CONVERSATIONS_URI = Uri.parse("content://etp.mms-sms/conversations");
    public static final Uri BY_PHONE_URI = Uri.parse("content://etp.mms-sms/messages/byphone");
    public static final Uri UNDELIVERED_URI = Uri.parse("content://etp.mms-sms/undelivered");
    public static final Uri DRAFT_URI = Uri.parse("content://etp.mms-sms/draft");
    public static final Uri LOCKED_URI = Uri.parse("content://etp.mms-sms/locked");
    public static final  Uri SEARCH_URI = Uri.parse("content://etp.mms-sms/search");

}
