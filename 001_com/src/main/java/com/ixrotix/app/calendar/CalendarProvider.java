package com.ixrotix.app.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The suite's calendar store (authority etp.com.android.calendar): calendars, events, the
 * invitations received as calendar files, the events a calendar sync staged (sync_events),
 * attendees and the fired alarms (calendar_alerts). Each path is a table; path/# is one row.
 */
public class CalendarProvider extends ContentProvider {
    private static final String EVENT_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
            + " _sync_id TEXT, _sync_local_id TEXT, title TEXT, eventLocation TEXT, description TEXT,"
            + " dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT, timezone TEXT,"
            + " organizer TEXT, allDay INTEGER NOT NULL DEFAULT 0, hasAttendeeData INTEGER NOT NULL DEFAULT 0,"
            + " rrule TEXT, eventStatus INTEGER, hasAlarm INTEGER NOT NULL DEFAULT 0,"
            + " access_level INTEGER NOT NULL DEFAULT 0, color INTEGER, guestsCanModify INTEGER NOT NULL DEFAULT 0,"
            + " guestsCanInviteOthers INTEGER NOT NULL DEFAULT 1, selfAttendeeStatus INTEGER NOT NULL DEFAULT 0";
    private static final String[] TABLES = {"calendars", "events", "invitations", "sync_events", "attendees",
            "calendar_alerts"};

    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "calendar.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_account TEXT,"
                    + " _sync_account_type TEXT, name TEXT, displayName TEXT, ownerAccount TEXT, color INTEGER,"
                    + " selected INTEGER NOT NULL DEFAULT 1, timezone TEXT, access_level INTEGER)");
            db.execSQL("CREATE TABLE events (" + EVENT_COLUMNS + ")");
            db.execSQL("CREATE TABLE invitations (" + EVENT_COLUMNS + ")");
            db.execSQL("CREATE TABLE sync_events (" + EVENT_COLUMNS + ")");
            db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                    + " attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER, attendeeRelationship INTEGER,"
                    + " attendeeType INTEGER)");
            db.execSQL("CREATE TABLE calendar_alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                    + " begin INTEGER, end INTEGER, alarmTime INTEGER, minutes INTEGER, state INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        for (String table : TABLES) {
            if (table.equals(path)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** The selection with the row of a path/# URI added. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(Uri.withAppendedPath(
                Uri.parse("content://" + uri.getAuthority()), table(uri)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + "vnd.etp.calendar." + table(uri);
    }
}
