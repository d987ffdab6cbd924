/*
 * Creates virtual_disk.db at version 1 with vd_table, whose rows carry a virtual name, a real
 * path, a parent_id and a type, and indexes the table for lookup by parent_id.
 */
package com.ixrotix.providers;

import android.content.Context;

import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;

public class VirtualDiskDatabaseHelper extends SQLiteOpenHelper {

    private static VirtualDiskDatabaseHelper instance = null;
    synchronized static VirtualDiskDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VirtualDiskDatabaseHelper(context);
        }
        return instance;
    }
    public VirtualDiskDatabaseHelper(Context context) {
        super(context, "virtual_disk.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + "vd_table" + " (" +
                        "_id"+" INTEGER PRIMARY KEY," +
                        "virtual_name" + " TEXT," +
                        "real_path" + " TEXT," +
                        "parent_id" + " INTEGER," +
                        "type" + " INTEGER" +
                ");");
        // No two rows may share both virtual_name and parent_id; SQLite treats NULLs as distinct
        // here, so rows with a NULL in either column are not held unique.
        db.execSQL("CREATE UNIQUE INDEX "+"virtual_name_index"+" ON "+"vd_table"+"("+"virtual_name"+", "+"parent_id"+")");
        db.execSQL("CREATE INDEX "+"parent_id_index"+" ON "+"vd_table"+"("+"parent_id"+")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
