/*
 * Wraps the status content provider in static helpers for four tables: the SMS log, the call log,
 * calllog_tx and network usage, each reached through a contract URI built on STATUS_URI. SMS-log
 * rows are either inserted one at a time or assembled by buildSmsValues and written together by
 * bulkInsertSms; call-log rows follow the same build-then-bulk path. Page queries sort by
 * ascending _id and deletes remove every row up to an inclusive _id, so the last _id of a page
 * already read can be passed to the matching delete. No state is kept between calls.
 */
package ixrotix.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import ixrotix.util.ContactUtils;
import ixrotix.util.EtpLog;
import ixrotix.util.PhoneNumberUtil2;

public class StatusStore {
    public static final Uri STATUS_URI = Uri
            .parse("content://ixrotix.provider.status");
    /**
     * A second name for the same Uri object, not a separate authority.
     */
    public static final Uri STATUS_BASE_URI = STATUS_URI;

    //----------------------------------------
    // db for smslog
    //----------------------------------------
    public static Uri insertSms(Context context, String phone,
                                long sms_date, int role_type, int sms_type, String sms_address,
                                String sms_body, int is_roaming, String network_country,
                                int is_international, String sms_country) {
        // Every column comes straight from the arguments except sms_from_name, which is looked up
        // here; nothing is defaulted, so a zero sms_date is stored as zero, unlike in
        // insertSmsRecord.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("sms_date", sms_date);
        values.put("role_type", role_type);
        values.put("sms_type", sms_type);
        values.put("sms_address", sms_address);
        // role_type is passed to the lookup exactly as given; this path never resolves a role of
        // 0.
        values.put("sms_from_name", ContactUtils.lookupDisplayNameByMode(context, sms_address, role_type));
        values.put("sms_body", sms_body);
        values.put("is_roaming", is_roaming);
        values.put("network_country", network_country);
        values.put("sms_country", sms_country);
        values.put("is_international", is_international);
        return cr.insert(SmsLogContract.SMSLOG_URI, values);
    }

    /**
     * Derives most columns instead of taking them as arguments: the date, role, sender name,
     * roaming flag, network and message country, international flag and account phone come from
     * the clock, contacts, telephony state and settings.
     */
    public static Uri insertSmsRecord(Context context, long smsDate, int role_type, int sms_type,
                                      String address, String body) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        // An smsDate of 0 is replaced with the current time in milliseconds.
        values.put("sms_date", (smsDate == 0) ? System.currentTimeMillis() : smsDate);
        // role type 0 is resolved from the contacts: 1 when a contact exists, 2 otherwise
        boolean isContact = true;
        if (role_type == 0) {
            isContact = ContactUtils.hasContactInProvider(context, address);
            ContactUtils.hasPhoneContact(context, address);

            if (isContact) {
                role_type = 1;
            } else {
                role_type = 2;
            }
        }
        // The lookup runs only after a role of 0 has been resolved, so it always receives the role
        // that is stored, never 0.
        values.put("sms_from_name",
                ContactUtils.lookupDisplayNameByMode(context, address, role_type));
        values.put("role_type", role_type);

        values.put("sms_type", sms_type);
        values.put("sms_address", address);
        values.put("sms_body", body);

        // The roaming flag and network country reflect the network at insert time, not at the time
        // the message was sent or received.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String network_country = tm.getNetworkCountryIso();
        values.put("is_roaming", tm.isNetworkRoaming()?1:0);
        values.put("network_country", network_country);

        //------------
        // ISO country code
        //------------
        String smsCountry = PhoneNumberUtil2.normalizePhoneNumber(address, network_country);
        // The comparison ignores case, so a network country of "us" and a message country of "US"
        // give 0; any pair that differs gives 1.
        int isInternational = (network_country.equalsIgnoreCase(smsCountry))?0:1;
        values.put("sms_country", smsCountry);
        values.put("is_international", isInternational);

        // The account phone is read from settings, with "" passed as the default.
        String phone = SettingsStore.getString(context, "com.ixrotix.app.launcher.etp_account_phone", "");
        values.put("phone", phone);

        // Returns the provider's URI for the new row; unlike insertNetworkUsage, a null result is
        // returned rather than thrown.
        return cr.insert(SmsLogContract.SMSLOG_URI, values);
    }

    /**
     * Copies one message into the SMS log; only the date, address and body are read from the
     * source row, and insertSmsRecord derives the other columns.
     */
    public static Uri copySms(Context context, Uri srcRecordUri) {
        Cursor c = context.getContentResolver().query(srcRecordUri, new String[] {
                "date",
                "address",
                "body"
        }, null, null, null);
        if (c != null) {
            try {
                // Only the first row is used, so a URI that matches several messages copies just
                // one of them.
                if (c.moveToFirst()) {
                    long date = c.getLong(0);
                    String address = c.getString(1);
                    String body = c.getString(2);
                    // Role 1 and SMS type 2 are fixed here, and because the role is not 0, no
                    // contact lookup changes it. A source date of 0 still becomes the current time
                    // inside insertSmsRecord.
                    return insertSmsRecord(context, date, 1, 2, address, body);
                }
            } finally {
                // Runs even after the return inside the try block, so the cursor is closed on
                // every path.
                c.close();
            }
        }
        // Reached when the query returns no cursor or an empty one.
        return null;
    }

    /**
     * Builds the same row as insertSmsRecord, with the same date, role and country rules, but
     * takes the account phone from the caller and inserts nothing; the results can be collected
     * into the array passed to bulkInsertSms.
     */
    public static ContentValues buildSmsValues(Context context, String phone, long smsDate, int role_type, int sms_type, String address, String body) {
        ContentValues values = new ContentValues();

        values.put("sms_date", (smsDate == 0) ? System.currentTimeMillis() : smsDate);
        // role type 0 is resolved from the contacts: 1 when a contact exists, 2 otherwise
        boolean isContact = true;
        if (role_type == 0) {
            isContact = ContactUtils.hasContactInProvider(context, address);
            ContactUtils.hasPhoneContact(context, address);

            if (isContact) {
                role_type = 1;
            } else {
                role_type = 2;
            }
        }
        values.put("sms_from_name",
                ContactUtils.lookupDisplayNameByMode(context, address, role_type));
        values.put("role_type", role_type);

        values.put("sms_type", sms_type);
        values.put("sms_address", address);
        values.put("sms_body", body);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String network_country = tm.getNetworkCountryIso();
        values.put("is_roaming", tm.isNetworkRoaming()?1:0);
        values.put("network_country", network_country);

        //------------
        // ISO country code
        //------------
        String smsCountry = PhoneNumberUtil2.normalizePhoneNumber(address, network_country);
        // The same rule as in insertSmsRecord: a message country equal to the network country,
        // ignoring case, gives 0, and anything else gives 1.
        int isInternational = (network_country.equalsIgnoreCase(smsCountry))?0:1;
        values.put("sms_country", smsCountry);
        values.put("is_international", isInternational);

        // Stored as given, so a null phone is written as null, whereas insertSmsRecord reads the
        // phone from settings.
        values.put("phone", phone);

        return values;
    }

    public static int bulkInsertSms(Context context, ContentValues[] valuesArray) {
        int aCount;

        // only for smsLog, not callLog

        ContentResolver cr = context.getContentResolver();
        aCount = cr.bulkInsert(SmsLogContract.SMSLOG_URI, valuesArray);
        // If the provider reports a different number of rows than were passed, for example 48 of
        // 50, the mismatch is logged and a RuntimeException is thrown; this method does not remove
        // rows the provider already wrote. An empty array passes the check when the provider
        // reports 0.
        if (aCount != valuesArray.length) {
            EtpLog.info("EtpStatus", "database bulk insert operation incomplete!!!");
            throw new RuntimeException("database bulk insert operation incomplete!!!");
        }

        return aCount;
    }

    //----------------------------------------
    // db for calllog
    //----------------------------------------
    public static ContentValues buildCallLogValues(Context context, String phone, long call_date, int call_type,
                                       String call_number, String call_number_name, String call_number_label,
                                       int call_number_type, int call_duration, int recordid, int role_type,
                                       int is_roaming, String network_country, int is_international, String call_country) {
        // Copies each argument into the column of the same name, with no lookup or defaulting;
        // callers collect these rows for bulkInsertCallLogs.
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("call_date", call_date);
        values.put("call_type", call_type);
        values.put("call_number", call_number);
        values.put("call_number_name", call_number_name);
        values.put("call_number_label", call_number_label);
        values.put("call_number_type", call_number_type);
        values.put("call_duration", call_duration);
        // recordid is a column separate from _id; deleteCallLogTxByRecordIds matches calllog_tx
        // rows on a column with this name.
        values.put("recordid", recordid);
        values.put("role_type", role_type);
        values.put("is_roaming", is_roaming);
        values.put("network_country", network_country);
        values.put("is_international", is_international);
        values.put("call_country", call_country);

        return values;
    }

    public static int bulkInsertCallLogs(Context context, ContentValues[] valuesArray) {
        int aCount;

        // only for callLog, not smsLog

        ContentResolver cr = context.getContentResolver();
        aCount = cr.bulkInsert(CallLogContract.CALLLOG_URI, valuesArray);
        // The same count check as in bulkInsertSms: any difference between the returned and passed
        // row counts is logged and thrown as a RuntimeException.
        if (aCount != valuesArray.length) {
            EtpLog.info("EtpStatus", "database bulk insert operation incomplete!!!");
            throw new RuntimeException("database bulk insert operation incomplete!!!");
        }

        return aCount;
    }

    //----------------------------------------
    // db for network usage
    //----------------------------------------
    public static Uri insertNetworkUsage(Context context, String phone, long mobile_rx, long mobile_tx,
                                  long etp_rx, long etp_tx, long timestamp, long duration, boolean roaming) {
        // Stores one network-usage sample under the account phone: mobile and etp receive and send
        // counters, a timestamp and a duration.
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("mobile_rx", mobile_rx);
        values.put("mobile_tx", mobile_tx);
        values.put("etp_rx", etp_rx);
        values.put("etp_tx", etp_tx);
        values.put("timestamp", timestamp);
        values.put("duration", duration);
        // The boolean is stored as 1 or 0, matching the integer is_roaming columns of the log
        // tables.
        values.put("roaming", roaming ? 1:0);

        ContentResolver cr = context.getContentResolver();
        Uri recordUri = cr.insert(NetworkContract.NETWORK_URI, values);
        // A null URI from the provider is logged and turned into a RuntimeException, so a normal
        // return is never null.
        if (recordUri == null) {
            EtpLog.info("EtpStatus", "database insert operation failed!!!");
            throw new RuntimeException("database insert operation failed!!!");
        }

        return recordUri;
    }

    /**
     * Returns up to log_count of the oldest rows by _id; the cursor may be null, and the caller
     * owns it and must close it.
     */
    public static Cursor queryCallLogs(Context context, int log_count) {
        // The limit is carried in the sort-order string: a log_count of 50 gives "_id ASC LIMIT
        // 50", and any count is appended exactly as written.
        Cursor c = context.getContentResolver().query(
                CallLogContract.CALLLOG_URI,
                null, null, null,
                CallLogContract._ID + " ASC LIMIT " + log_count);

        return c;
    }

    /**
     * Counts rows by fetching only the _id column, and returns 0 when the query gives no cursor.
     */
    public static int countCallLogs(Context context) {
        Cursor c = context.getContentResolver().query(CallLogContract.CALLLOG_URI,
                new String[] {CallLogContract._ID},
                null, null, null);
        if (c != null) {
            try {
                int count = c.getCount();
                return count;
            }
            finally {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Returns every calllog_tx row in provider order; the caller closes the cursor.
     */
    public static Cursor queryCallLogTx(Context context) {
        Cursor c = context.getContentResolver().query(
                CallLogTxContract.CALLLOG_TX_URI,
                null, null, null, null);

        return c;
    }

    /**
     * Counts the SMS log the same way countCallLogs counts the call log.
     */
    public static int countSms(Context context) {
        Cursor c = context.getContentResolver().query(
                SmsLogContract.SMSLOG_URI,
                new String[] { SmsLogContract._ID },
                null, null, null);
        if (c != null) {
            try {
                int count = c.getCount();
                return count;
            }
            finally {
                c.close();
            }
        }
        return 0;
    }

    /**
     * Returns the oldest limit rows of the SMS log by _id, using the same LIMIT-in-sort-order form
     * as queryCallLogs; the caller closes the cursor.
     */
    public static Cursor querySmsPage(Context context, int limit) {
        return context.getContentResolver().query(
                SmsLogContract.SMSLOG_URI,
                null, null, null,
                SmsLogContract._ID + " ASC LIMIT " + limit);
    }

    /**
     * Returns every network-usage row, unsorted; the caller closes the cursor.
     */
    public static Cursor queryNetworkUsage(Context context) {
        Cursor c = context.getContentResolver().query(
                NetworkContract.NETWORK_URI,
                null, null, null, null);

        return c;
    }

    public static void deleteCallLogsBefore(Context context, long recordId) {
        ContentResolver cr = context.getContentResolver();

        // The bound is inclusive: a recordId of 120 builds "_id<=120" and removes row 120 and
        // every row with a lower id.
        cr.delete(CallLogContract.CALLLOG_URI, CallLogContract._ID + "<=" + Long.toString(recordId), null);
    }

    public static void deleteCallLogTx(Context context) {
        ContentResolver cr = context.getContentResolver();
        // A null selection removes every row of the table.
        cr.delete(CallLogTxContract.CALLLOG_TX_URI, null, null);
    }

    public static void deleteCallLogTxByRecordIds(Context context, StringBuilder recordIds) {
        ContentResolver cr = context.getContentResolver();
        // recordIds must already be a comma-separated list: "3,7,9" gives "recordid IN (3,7,9)".
        cr.delete(CallLogTxContract.CALLLOG_TX_URI, "recordid IN ("
                + recordIds + ")", null);
    }

    public static void deleteSmsBefore(Context context, long recordId) {
        ContentResolver cr = context.getContentResolver();

        // Applies the same inclusive bound as deleteCallLogsBefore, this time to the SMS log.
        cr.delete(SmsLogContract.SMSLOG_URI, SmsLogContract._ID + "<=" + Long.toString(recordId), null);
    }

    public static void deleteNetworkUsage(Context context) {
        ContentResolver cr = context.getContentResolver();
        cr.delete(NetworkContract.NETWORK_URI, null, null);
    }

}
