package com.ixrotix.app.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * The business contacts (authority etp.com.android.contacts: contacts, raw_contacts, data,
 * phone_lookup, provider_status) and the business call log (etp.call_log: calls), kept in a
 * plain SQLite database. Nothing else in the suite holds these data.
 */
public class BusinessContactsProvider extends ContentProvider {

    private static final String CONTACTS = "etp.com.android.contacts";
    private static final String CALL_LOG = "etp.call_log";
    private static final int CONTACT_LIST = 1, CONTACT_ITEM = 2, CONTACT_FILTER = 3, DATA_LIST = 4, DATA_ITEM = 5,
            PHONE_LOOKUP = 6, PROVIDER_STATUS = 7, CALL_LIST = 8, CALL_ITEM = 9;
    private static final String[] TABLES = {null, "contacts", "contacts", "contacts", "data", "data", null,
            "provider_status", "calls", "calls"};
    private static final String PHONE_ROWS = "SELECT contacts._id AS _id, display_name, data1 AS number,"
            + " data2 AS type, data3 AS label, custom_ringtone FROM data JOIN contacts ON data.contact_id=contacts._id"
            + " WHERE mimetype=?";

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String contacts : new String[] {"contacts", "raw_contacts"}) {
            MATCHER.addURI(CONTACTS, contacts, CONTACT_LIST);
            MATCHER.addURI(CONTACTS, contacts + "/#", CONTACT_ITEM);
        }
        MATCHER.addURI(CONTACTS, "contacts/filter/*", CONTACT_FILTER);
        MATCHER.addURI(CONTACTS, "data", DATA_LIST);
        MATCHER.addURI(CONTACTS, "data/#", DATA_ITEM);
        MATCHER.addURI(CONTACTS, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(CONTACTS, "provider_status", PROVIDER_STATUS);
        MATCHER.addURI(CALL_LOG, "calls", CALL_LIST);
        MATCHER.addURI(CALL_LOG, "calls/#", CALL_ITEM);
    }

    private SQLiteOpenHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "business_contacts.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                    + " account_type TEXT, custom_ringtone TEXT, starred INTEGER NOT NULL DEFAULT 0,"
                    + " in_visible_group INTEGER NOT NULL DEFAULT 1, sourceid TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL,"
                    + " mimetype TEXT NOT NULL, data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT,"
                    + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE VIEW view_data AS SELECT data.*, contacts.account_type AS account_type,"
                    + " contacts.display_name AS display_name FROM data JOIN contacts ON data.contact_id=contacts._id");
            db.execSQL("CREATE TABLE provider_status (status INTEGER NOT NULL)");
            db.execSQL("INSERT INTO provider_status VALUES (0)");
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, name TEXT, calllog_roletype INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 2: the Exchange server id of a synced contact, and an e-mail's display name
            db.execSQL("ALTER TABLE contacts ADD COLUMN sourceid TEXT");
            db.execSQL("ALTER TABLE data ADD COLUMN data4 TEXT");
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    /** The selection limited to the row of an item uri. */
    private static String whereId(int match, Uri uri, String selection) {
        if (match != CONTACT_ITEM && match != DATA_ITEM && match != CALL_ITEM) {
            return selection;
        }
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null || selection.length() == 0 ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        if (match == PHONE_LOOKUP) {
            cursor = lookupPhone(db, uri.getLastPathSegment(), projection);
        } else if (match == CONTACT_FILTER) {
            String where = "display_name LIKE ?";
            String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
            args[0] = "%" + uri.getLastPathSegment() + "%";
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            cursor = db.query("contacts", projection,
                    selection == null ? where : where + " AND (" + selection + ")", args, null, null, sortOrder);
        } else {
            String table = match == DATA_LIST || match == DATA_ITEM ? "view_data" : TABLES[match];
            cursor = db.query(table, projection, whereId(match, uri, selection), selectionArgs, null, null, sortOrder);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The phone rows whose number matches, compared as phone numbers. */
    private static Cursor lookupPhone(SQLiteDatabase db, String number, String[] projection) {
        Cursor rows = db.rawQuery(PHONE_ROWS, new String[] {"vnd.ixrotix.cursor.item/phone_v2"});
        try {
            MatrixCursor result = new MatrixCursor(projection != null ? projection : rows.getColumnNames());
            while (rows.moveToNext()) {
                if (!PhoneNumberUtils.compare(number, rows.getString(rows.getColumnIndexOrThrow("number")))) {
                    continue;
                }
                MatrixCursor.RowBuilder row = result.newRow();
                for (String column : result.getColumnNames()) {
                    row.add(rows.getString(rows.getColumnIndexOrThrow(column)));
                }
            }
            return result;
        } finally {
            rows.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match != CONTACT_LIST && match != DATA_LIST && match != CALL_LIST) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLES[match], null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Updates rows. On provider_status, status 1 asks for another try: the database is there, so
     * the status goes back to 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == PROVIDER_STATUS && Integer.valueOf(1).equals(values.getAsInteger("status"))) {
            values = new ContentValues(values);
            values.put("status", 0);
        }
        int count = helper.getWritableDatabase().update(TABLES[match], values, whereId(match, uri, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    /** Deletes rows; deleting contacts deletes their data rows too. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = whereId(match, uri, selection);
        db.beginTransaction();
        try {
            if (match == CONTACT_LIST || match == CONTACT_ITEM) {
                db.delete("data", "contact_id IN (SELECT _id FROM contacts" + (where == null ? "" : " WHERE " + where) + ")",
                        selectionArgs);
            }
            int count = db.delete(TABLES[match], where, selectionArgs);
            db.setTransactionSuccessful();
            notifyChange(uri);
            return count;
        } finally {
            db.endTransaction();
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        switch (match(uri)) {
            case CALL_LIST:
                return "vnd.ixrotix.cursor.dir/calls";
            case CALL_ITEM:
                return "vnd.ixrotix.cursor.item/calls";
            case CONTACT_ITEM:
                return "vnd.ixrotix.cursor.item/contact";
            case DATA_ITEM:
                return "vnd.ixrotix.cursor.item/data";
            default:
                return "vnd.ixrotix.cursor.dir/" + uri.getPathSegments().get(0);
        }
    }
}
