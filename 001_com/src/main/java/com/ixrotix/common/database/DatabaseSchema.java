package com.ixrotix.common.database;

import ixrotix.database.sqlite.SQLiteDatabase;

/**
 * The shared part of a database's schema, set up before and beside a helper's own tables
 * (TaskDatabaseHelper). No database in this tree has shared tables: create and open find nothing
 * to add, so a helper's own tables are its whole schema.
 */
public class DatabaseSchema {

    /** Called once, when the database is first created. */
    public void create(SQLiteDatabase db) {
    }

    /** Called each time the database is opened. */
    public void open(SQLiteDatabase db) {
    }
}
