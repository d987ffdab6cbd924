/*
 * One shared helper from getInstance creates four tables and a trigger: full call records, a
 * second call table keyed by recordid, SMS records, and network rx and tx counts with timestamp
 * and duration. Upgrades either rebuild everything or add one column, depending on the old
 * version.
 */
package com.ixrotix.providers;

import android.content.Context;

import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.util.EtpLog;

/**
 * Helper for ixrotix_status.db, schema version 13, holding call, SMS and network usage records.
 */
public class StatusDatabaseHelper extends SQLiteOpenHelper {

	private static StatusDatabaseHelper instance = null;
	
	public static synchronized StatusDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StatusDatabaseHelper(context);
		}
		return instance;
	}
	
	StatusDatabaseHelper(Context context) {
		super(context, "ixrotix_status.db", null, 13);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		EtpLog.info("EtpStatusDatabaseHelper", "Creating tables");
		
		db.execSQL("create table status_calllog("
				+ "_id INTEGER primary key autoincrement, "
				+ "phone TEXT, "
				+ "role_type INTEGER, "
				+ "call_date INTEGER, "
				+ "call_type INTEGER, "
				+ "call_number TEXT, "
				+ "call_number_name TEXT, "
				+ "call_number_label TEXT, "
				+ "call_number_type INTEGER, "
				+ "call_duration INTEGER, "
				+ "call_country TEXT, "
				+ "is_international INTEGER, "
				+ "is_roaming INTEGER, "
				+ "network_country TEXT, "
				+ "recordid INTEGER); ");

		db.execSQL("create table status_calllog_tx("
				+ "_id INTEGER primary key autoincrement, "
				+ "phone TEXT, "
				+ "recordid INTEGER, "
				+ "call_number TEXT, "
				+ "call_date INTEGER, "
				+ "role_type INTEGER); ");

		// After each insert into status_calllog_tx, if its recordid now appears more than once,
		// every row with that recordid is deleted, the new one included. For example, inserting
		// recordid 5 while one row has 5 leaves no row with 5, and a third insert of 5 then stays.
		db.execSQL("create trigger calllog_tx_delete_duplicate after insert on status_calllog_tx"
				+ " when (select count(*) from status_calllog_tx where recordid=new.recordid) > 1 begin delete from status_calllog_tx where recordid=new.recordid; end");
		
		db.execSQL("create table status_smslog("
				+ "_id INTEGER primary key autoincrement, "
				+ "phone TEXT, "
				+ "role_type INTEGER, "
				+ "sms_date INTEGER, "
				+ "sms_type INTEGER, "
				+ "sms_address TEXT, "
				+ "sms_from_name TEXT, "
				+ "sms_body TEXT, "
				+ "is_roaming INTEGER, "
				+ "network_country TEXT, "
				+ "sms_country TEXT, "
				+ "is_international INTEGER); "
				);
		
		db.execSQL("create table status_network("
				+ "_id INTEGER primary key autoincrement, "
				+ "phone TEXT, "
				+ "mobile_rx INTEGER, "
				+ "mobile_tx INTEGER, "
				+ "etp_rx INTEGER, "
				+ "etp_tx INTEGER, "
				+ "timestamp INTEGER, "
				+ "duration INTEGER,"
				+ "roaming INTEGER);"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		EtpLog.warn("EtpStatusDatabaseHelper", "Upgrading database from version " + oldVersion + " to " + newVersion);		
		// Below 12, all four tables are dropped and rebuilt, losing their data. At 12, only
		// roaming is added to status_network, so rows present then read 0, while a table made by
		// onCreate has no default and leaves roaming NULL when it is not given. From 13, nothing
		// runs.
		if (oldVersion < 12) {
			db.execSQL("DROP TABLE IF EXISTS status_calllog");
			db.execSQL("DROP TABLE IF EXISTS status_calllog_tx");
			db.execSQL("DROP TABLE IF EXISTS status_smslog");
			db.execSQL("DROP TABLE IF EXISTS status_network");
			onCreate(db);
		}else if(oldVersion == 12){
			db.execSQL("ALTER TABLE status_network ADD COLUMN roaming INTEGER DEFAULT 0;");
		}

	}
}
