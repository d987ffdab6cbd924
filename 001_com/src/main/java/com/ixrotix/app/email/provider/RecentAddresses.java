/*
 * Keeps a table of recently used email addresses with a contact count, limited to a 30-day window.
 * recordRecentAddress adds or refreshes one address, and deleteOldRecentAddresses removes entries
 * that have fallen out of that same window.
 */
package com.ixrotix.app.email.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class RecentAddresses {
    public static final Uri CONTENT_URI;
    public static final Uri FILTER_URI;

    /**
     * Returns the row id, or -1 when the time is outside the window or the stored entry is newer.
     * The address is matched exactly on the data column. Example: an entry with times_contacted 3
     * and an older timeStamp becomes 4 with the new time; a new address starts at 1.
     */
    public static long recordRecentAddress(Context context, String email, String displayName, long timeStamp) {
        // addresses older than 30 days are not recorded
        if(timeStamp < System.currentTimeMillis() - 2592000000L) {
            return -1L;
        } else {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[]{"_id", "times_contacted", "timeStamp"};
            String[] selectionArgs = new String[]{email};
            long existingId = -1L;
            int existingTimesContacted = 0;
            Cursor cursor = resolver.query(CONTENT_URI, projection, "data = ?", selectionArgs, null);

            try {
                if(cursor != null && cursor.moveToFirst()) {
                    existingId = cursor.getLong(0);
                    existingTimesContacted = cursor.getInt(1);
                    long existingTimeStamp = cursor.getLong(2);
                    // An equal timestamp passes this check, so recording the same address and time
                    // twice counts it twice.
                    if(existingTimeStamp > timeStamp) {
                        return -1L;
                    }
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            if(existingId == -1L) {
                ContentValues values = new ContentValues();
                values.put("display_name", displayName);
                values.put("data", email);
                values.put("times_contacted", Integer.valueOf(1));
                values.put("timeStamp", Long.valueOf(timeStamp));
                Uri insertedUri = resolver.insert(CONTENT_URI, values);
                existingId = Long.valueOf(insertedUri.getLastPathSegment()).longValue();
            } else {
                ContentValues values = new ContentValues();
                values.put("times_contacted", Integer.valueOf(existingTimesContacted + 1));
                values.put("timeStamp", Long.valueOf(timeStamp));
                resolver.update(Uri.withAppendedPath(CONTENT_URI, Long.toString(existingId)), values, null, null);
            }

            return existingId;
        }
    }

    public static void deleteOldRecentAddresses(Context context) {
        // Same window as recordRecentAddress; the strict < in the selection keeps a row stamped
        // exactly at the threshold.
        long threshold = System.currentTimeMillis() - 2592000000L;
        ContentResolver resolver = context.getContentResolver();
        String[] selectionArgs = new String[]{Long.toString(threshold)};
        resolver.delete(CONTENT_URI, "timeStamp< ?", selectionArgs);
    }



    static {
        CONTENT_URI = Uri.parse(EmailContent.BASE_URI + "/recent_addrs");
        FILTER_URI = Uri.parse(EmailContent.BASE_URI + "/recent_addrs/filter");
    }

}
