/*
 * Creates and upgrades the SQLite "task" table and shares one helper per process through
 * getInstance. onCreate builds the shared schema, then the task table with its sync columns and a
 * serverId index. onOpen opens the schema and prepares an insert helper, so insert can only be
 * called after the database has been opened. onUpgrade adds the columns that version 1 lacks.
 */
package com.ixrotix.providers.calendar;

import android.content.ContentValues;
import android.content.Context;

import com.ixrotix.common.database.DatabaseSchema;

import ixrotix.database.DatabaseUtils.InsertHelper;
import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteException;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.util.EtpLog;

public class TaskDatabaseHelper extends SQLiteOpenHelper {

    static private final String DATABASE_NAME = "task.db";

    // if you change the database schema, you must increment the database version
    static private final int DATABASE_VERSION = 2;

    private Context context;

    private InsertHelper inserter;
    private final DatabaseSchema taskSchema;

    private static TaskDatabaseHelper instance = null;

    /**
     * For example, createIndexSql("task", "serverId") gives "create index task_serverId on task
     * (serverId);". Only the index name uses the lowercased table name.
     */
    static String createIndexSql(String table, String column) {
        return "create index " + table.toLowerCase() + "_" + column + " on " + table + " (" + column + ");";
    }

    public TaskDatabaseHelper(Context context_) {
        super(context_, DATABASE_NAME, null, DATABASE_VERSION);

        context = context_;
        taskSchema = new DatabaseSchema();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        EtpLog.debug("TaskDatabaseHelper", "Bootstrapping task database");

        // The shared schema goes into the same database before the task table is created.
        taskSchema.create(db);

        StringBuilder createTable = new StringBuilder("CREATE TABLE task (_id integer primary key");
        createTable.append(",serverId text");
        createTable.append(",subject text");
        createTable.append(", body text");
        createTable.append(", complete integer not null default 0");
        createTable.append(", dateComplete long");
        createTable.append(", startDate long");
        createTable.append(", utcStartDate long");
        createTable.append(", dueDate long");
        createTable.append(", utcDueDate long");
        createTable.append(", reminderSet integer");
        createTable.append(", reminderTime text");
        createTable.append(", rrule text");
        createTable.append(", rdate text");
        createTable.append(", exrule text");
        createTable.append(", exdate text");
        createTable.append(", importance integer");
        createTable.append(", sensitivity integer");
        createTable.append(", categories text");

        // Sync fields
        addSyncFields(createTable);

        createTable.append(");");

        db.execSQL(createTable.toString());
        db.execSQL(createIndexSql("task", "serverId"));
    }

    private void addSyncFields(StringBuilder createTable) {
        createTable.append(",_sync_dirty integer not null default 0");
        createTable.append(",_sync_local_id integer");
        createTable.append(",_sync_version text");
        createTable.append(",deleted integer not null default 0");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        taskSchema.open(db);

        // A new insert helper is bound to the database each time it is opened, and insert depends
        // on it.
        inserter = new InsertHelper(db, "task");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A failing ALTER is logged, and the statements after it are skipped.
        if (oldVersion == 1) {
            try {
                db.execSQL("alter table task add column _sync_local_id integer;");
                db.execSQL("alter table task add column _sync_version text;");
                db.execSQL("alter table task add column deleted integer not null default 0;");
            } catch (SQLiteException e) {
                EtpLog.error("TaskDatabaseHelper", "exception upgrading Task.db from v1 to v2");
            }
        }

    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    public DatabaseSchema getSchema() {
        return taskSchema;
    }

    /**
     * Synchronized so that concurrent first calls share a single helper. Only the context passed
     * on the first call is kept.
     */
    public static synchronized TaskDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TaskDatabaseHelper(context);
        }

        return instance;
    }

    /**
     * Returns the value from the insert helper. This fails if onOpen has not yet set the helper.
     */
    public long insert(ContentValues cv) {
        return inserter.insert(cv);
    }

}
