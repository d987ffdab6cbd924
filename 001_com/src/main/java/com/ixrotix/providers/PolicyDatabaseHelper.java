/*
 * Manages the policies and policy_name tables in two separate files. getInstance shares one helper
 * on policy.db with no error handler, and getBackupInstance shares one on policy.db.bak with a
 * CorruptionHandler. Both files use schema version 3 and the same onCreate and onUpgrade.
 */
package com.ixrotix.providers;

import android.content.Context;

import ixrotix.database.DatabaseErrorHandler;
import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteException;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.util.CorruptionHandler;
import ixrotix.util.EtpLog;

public class PolicyDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Builds CREATE INDEX policies_name on policies (name);, which is run by onCreate and by the
	 * upgrade from version 2.
	 */
	private static final String createIndexSql = "CREATE INDEX " + "policies".toLowerCase()+"_name on "+ "policies"+" ("+"name"+");";

	private static PolicyDatabaseHelper instance = null;
	static synchronized PolicyDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PolicyDatabaseHelper(context, null);
		}
		return instance;
	}
	private static PolicyDatabaseHelper backupInstance = null;
	static synchronized PolicyDatabaseHelper getBackupInstance(Context context) {
		if (backupInstance == null) {
			backupInstance = new PolicyDatabaseHelper(context, new CorruptionHandler(40));
		}
		return backupInstance;
	}
	public PolicyDatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
		// The file name follows from the handler alone: any non-null errorHandler opens
		// policy.db.bak, and null opens policy.db.
		super(context, errorHandler != null ? "policy.db.bak" : "policy.db", null, 3, errorHandler);      
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + "policies" + " (" +
				"_id"+" INTEGER PRIMARY KEY," +
				"name" + " TEXT UNIQUE," +
				"value" + " TEXT" +
				");");
		
		db.execSQL("CREATE TABLE " + "policy_name" + " (" +
				"_id INTEGER PRIMARY KEY," +
				"company_name" + " TEXT UNIQUE," +
				"name" + " TEXT UNIQUE," +
				"time_created" + " INTEGER," +
				"time_implemented" + " INTEGER" +
				");");
		
		db.execSQL(createIndexSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Below 2, both tables are dropped and rebuilt, losing their rows. At exactly 2 the tables
		// and rows stay and only the index is added, with a SQLiteException logged rather than
		// thrown. From 3 up, nothing runs.
		if (oldVersion < 2) {
			EtpLog.warn("EtpPolicyDatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + "policies");
			db.execSQL("DROP TABLE IF EXISTS " + "policy_name");
			onCreate(db);
		}else if(oldVersion == 2){
			try {
				EtpLog.warn("EtpPolicyDatabaseHelper", "Upgrading policy database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
				db.execSQL(createIndexSql);
			} catch (SQLiteException e) {
				e.printStackTrace();
				EtpLog.warn("EtpPolicyDatabaseHelper", "error Upgrading policy database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			}
			
		}
	}
}
