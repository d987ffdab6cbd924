/*
 * Manages the settings table of named, typed values and the settings_name table in two files.
 * getInstance shares a helper on settings.db, and getBackupInstance shares one on settings.db.bak
 * with a CorruptionHandler; the constructor picks the file by whether an errorHandler is passed.
 */
package com.ixrotix.providers;

import android.content.Context;

import ixrotix.database.DatabaseErrorHandler;
import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.util.CorruptionHandler;
import ixrotix.util.EtpLog;

public class SettingsDatabaseHelper extends SQLiteOpenHelper {

	private static SettingsDatabaseHelper instance = null;
	static synchronized SettingsDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsDatabaseHelper(context, null);
		}
		return instance;
	}
	private static SettingsDatabaseHelper backupInstance = null;
	static synchronized SettingsDatabaseHelper getBackupInstance(Context context) {
		if (backupInstance == null) {
			backupInstance = new SettingsDatabaseHelper(context, new CorruptionHandler(30));
		}
		return backupInstance;
	}
	
    public SettingsDatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
        super(context, errorHandler != null ? "settings.db.bak" : "settings.db", null, 3, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is UNIQUE, so the replace calls in SettingsWriterThread overwrite the row for a
        // name rather than adding a second one.
        db.execSQL("CREATE TABLE " + "settings" + " (" +
                "_id INTEGER PRIMARY KEY," +
                "name" + " TEXT UNIQUE," +
                "value" + " TEXT," +
	            "type" + " TINYINT" + 
                ");");
		
		db.execSQL("CREATE TABLE " + "settings_name" + " (" +
				"_id INTEGER PRIMARY KEY," +
				"name" + " TEXT UNIQUE," +
				"time_created" + " INTEGER," +
				"time_implemented" + " INTEGER" +
				");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // From version 2, only the type column is added, with default 0, and every row is kept.
	    // Any other old version, e.g. 1, drops both tables and recreates them empty.
	    if(oldVersion == 2){
		    db.execSQL("ALTER TABLE "+ "settings"
				    +" ADD "+ "type"
				    +" TINYINT default 0");
	    }else {
		    EtpLog.warn("EtpSettingsDatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    db.execSQL("DROP TABLE IF EXISTS " + "settings");
		    db.execSQL("DROP TABLE IF EXISTS " + "settings_name");
		    onCreate(db);
	    }
    }
}
