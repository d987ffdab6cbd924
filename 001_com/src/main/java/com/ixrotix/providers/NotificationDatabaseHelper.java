/*
 * Creates and versions etp_notifications.db, whose single pending_notifications table holds one
 * row per notification: the posting package, its id and tag, display fields, flags, intents kept
 * in string columns, and a modified time.
 */
package com.ixrotix.providers;

import android.content.Context;

import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;

class NotificationDatabaseHelper extends SQLiteOpenHelper {

    static final String PENDING_NOTIFICATIONS = "pending_notifications";

    NotificationDatabaseHelper(Context context){
        super(context, "etp_notifications.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PENDING_NOTIFICATIONS + " (" +
                "_id INTEGER PRIMARY KEY,"+
                "app_package" + " STRING," +
                "app_id" + " INTEGER," +
                "app_tag" + " STRING," +
                "app_content_title" + " STRING," +
                "app_content_text" + " STRING," +
                "app_content_intent" + " STRING," +
                "app_flags" + " INTEGER," +
                "app_icon" + " INTEGER,"+
                "app_defaults" + " INTEGER,"+
                "app_sound" + " STRING," +
                "app_ticker_text" + " STRING,"+
                "app_when" + " INTEGER,"+
                "modified" + " INTEGER," +
                "app_delete_intent" + " STRING" +
                ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it, so every pending notification row
        // is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + PENDING_NOTIFICATIONS);
        onCreate(db);
    }
}
