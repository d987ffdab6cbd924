package com.ixrotix.app.messenger.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the business SMS store of the messenger app, which is not part of this repository
 * and can't be had: a plain SQLite provider on content://etp.sms, with the columns that the SMS
 * popup, the messenger's receiver and its sender read and write (SmsContract, SmsInboxContract,
 * SmsOutboxContract, ActivationController). content://etp.sms[/box][/id]; the box
 * (inbox, sent, draft, outbox, failed, queued) is the "type" column, numbered as on the platform.
 * A message stored without a thread joins the thread of its address, or starts a new one.
 */
public class SmsProvider extends ContentProvider {
    private static final List<String> BOXES = Arrays.asList("inbox", "sent", "draft", "outbox", "failed", "queued");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "etp_sms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, date INTEGER, read INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT -1,"
                        + " type INTEGER, subject TEXT, body TEXT, error_code INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The box number (the type column) that the uri's first segment names, or 0 for none. */
    private static int box(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? 0 : BOXES.indexOf(segments.get(0)) + 1;
    }

    /** The selection narrowed to the uri's box and message id. */
    private static String where(Uri uri, String selection) {
        StringBuilder where = new StringBuilder();
        int box = box(uri);
        if (box > 0) {
            where.append("type = ").append(box);
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where.append(where.length() > 0 ? " AND " : "").append("_id = ").append(Long.parseLong(last));
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(where.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
        }
        return where.length() == 0 ? null : where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query("sms", projection, where(uri, selection), selectionArgs,
                null, null, TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = new ContentValues(initialValues);
        int box = box(uri);
        if (box > 0) {
            values.put("type", box);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!values.containsKey("thread_id")) {
            values.put("thread_id", threadOf(db, values.getAsString("address")));
        }
        long id = db.insert("sms", null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    private static long threadOf(SQLiteDatabase db, String address) {
        if (address != null) {
            long thread = DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL(MAX(thread_id), 0) FROM sms WHERE address = ?", new String[] {address});
            if (thread > 0) {
                return thread;
            }
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("sms", values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("sms", where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? "vnd.android.cursor.item/sms" : "vnd.android.cursor.dir/sms";
    }
}
