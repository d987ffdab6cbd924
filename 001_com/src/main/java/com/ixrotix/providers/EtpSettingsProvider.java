/*
 * Serves name/value settings from the "settings" table, plus a second "settings_name" table,
 * through content URIs. The database behind them opens only once AccountStatus reports a database
 * key, and every operation checks that key and then opens the helper lazily through
 * ensureDatabase. A static cache, shared by all instances, maps setting names to values and stores
 * null for names known to have no row. loadCache fills it in one pass, insert, query and update
 * change it, and deletes on settings clear it. When SQLiteDatabase.ENABLE_BACKUP_DB is set, each
 * database access refills an empty settings table from a backup database, and inserts on the
 * backup URI copy settings out at most once every three days.
 */
package com.ixrotix.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.data.AccountStatus;
import ixrotix.data.SettingsStore;
import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.database.sqlite.SQLiteQueryBuilder;
import ixrotix.util.EtpLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class EtpSettingsProvider extends ContentProvider {
	// CONTENT_URI is the base URI of the provider
	public final static Uri CONTENT_URI = Uri.parse("content://ixrotix.provider.settings");

	/**
	 * Cursors from the database path watch this URI, and notifyChanged signals it on every change,
	 * so they hear about any settings change.
	 */
	private final static Uri baseUri = CONTENT_URI;

	private final static UriMatcher uriMatcher;

	/**
	 * Names whose inserts go straight to the database with replace instead of through the write
	 * queue; matching is exact string equality.
	 */
	private final static String[] protectedKeys = new String[] {
		"com.ixrotix.subscription.need_reset",
		"com.ixrotix.subscription.mandatory_ads",
	};

	/**
	 * Stays null until onCreate finds a database key; ensureDatabase retries onCreate on the next
	 * use.
	 */
	private SQLiteOpenHelper dbHelper;

	/**
	 * Static, so every provider instance in the process shares it. A present key with a null value
	 * records that the name has no row. Single puts rely on the synchronized map, while
	 * check-then-put steps and clears also take cacheLock.
	 */
	private static final Map cache;
	private static final Object cacheLock;
	/**
	 * When true, query logs each cache hit and miss.
	 */
	private boolean logCache = false;

	// URI inds
	// _______________________________
	private static final int ALL_MESSAGES = 0;
	/**
	 * ONE_MESSAGE matches a bare numeric path such as /7 and ONE_NAME matches settings_name/3; the
	 * id is at path segment 0 and 1 respectively.
	 */
	private static final int ONE_MESSAGE = 1;
	private static final int ALL_NAMES = 2;
	private static final int ONE_NAME = 3;

	/**
	 * Returns false only on an exact match, so a null name counts as unprotected and goes to the
	 * write queue.
	 */
	private boolean isUnprotectedKey(String key) {
		for (String protectedKey : protectedKeys)
			if (protectedKey.equals(key))
				return false;

		return true;
	}

	/**
	 * Synchronized so that concurrent first calls do not both run onCreate; if the key is still
	 * missing, dbHelper stays null.
	 */
	private synchronized void ensureDatabase() {
		if (dbHelper == null)
			onCreate();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;

		if (!AccountStatus.hasDatabaseKey(getContext())) return count;
		ensureDatabase();

		int match = uriMatcher.match(uri);
		SQLiteDatabase db = writableDatabase();

		switch (match) {
		case ALL_MESSAGES:
			count = db.delete("settings", selection, selectionArgs);
			synchronized (cacheLock) {
				cache.clear();
			}
			break;
		case ALL_NAMES:
			count = db.delete("settings_name", selection, selectionArgs);
			break;
		case ONE_MESSAGE:
			// The try also covers the delete itself, so a database error is reported as a bad id
			// too. Example: /7 deletes the row with _id = 7, and the caller's selection is not
			// used on this path.
			try {
				String segment = uri.getPathSegments().get(0);
				count = db.delete("settings", "_id = " + Integer.parseInt(segment), null);
				synchronized (cacheLock) {
					cache.clear();
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("Bad message id: " + uri.getPathSegments().get(0));
			}
			break;
		case ONE_NAME:
			try {
				String segment = uri.getPathSegments().get(1);
				count = db.delete("settings_name", "_id = " + Integer.parseInt(segment), null);
			} catch (Exception e) {
				throw new IllegalArgumentException("Bad message id: " + uri.getPathSegments().get(1));
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}

		if (count > 0) notifyChanged(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		switch (uri.getPathSegments().size()) {
		case 0:
			mimeType = "vnd.ixrotix.cursor.dir/settings";
			break;
		case 1:
			try {
				Integer.parseInt(uri.getPathSegments().get(0));
				mimeType = "vnd.ixrotix.cursor.item/settings";
			} catch (NumberFormatException e) {
				if (uri.getPathSegments().get(0).equals("settings_name"))
					mimeType = "vnd.ixrotix.cursor.dir/settings_name";
				else
					mimeType = "vnd.ixrotix.cursor.dir/settings";
			}
			break;
		case 2:
			if (uri.getPathSegments().get(0).equals("settings_name")) {
				mimeType = "vnd.ixrotix.cursor.dir/settings_name";
				try {
					Integer.parseInt(uri.getPathSegments().get(1));
					mimeType = "vnd.ixrotix.cursor.item/settings_name";
				} catch (NumberFormatException e) {
				}
			}
			break;
		}

		return mimeType;
	}

	/**
	 * Values waiting for the writer thread; additions lock the list itself, so any code that
	 * drains it must also lock pendingQueue.
	 */
	LinkedList pendingQueue = new LinkedList();
	/**
	 * Guards the check-and-start of writer, so no second thread is started while writer is
	 * non-null.
	 */
	Object queueLock = new Object();
	Thread writer = null;

	/**
	 * The queue lock is released before queueLock is taken, so this method never holds both at
	 * once.
	 */
	public void enqueueWrite(ContentValues values) {
		synchronized (pendingQueue) {
			pendingQueue.add(values);
		}

		synchronized (queueLock) {
			if (writer != null)
				return;

			writer = new SettingsWriterThread(this);
			writer.start();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri insertedUri = null;

		if (!AccountStatus.hasDatabaseKey(getContext())) return insertedUri;
		ensureDatabase();

		if (uri.getPath().equals(SettingsStore.BACKUP_URI.getPath())) {
			if (SQLiteDatabase.ENABLE_BACKUP_DB) backupIfDue();
			return null;
		}

		SQLiteDatabase db = writableDatabase();

		switch (uriMatcher.match(uri)) {
		case ALL_MESSAGES:
			// unprotected keys are written asynchronously by the writer thread
			if (isUnprotectedKey(initialValues.getAsString("name")))
				enqueueWrite(initialValues);
			else
				db.replace("settings", "settings", initialValues);

			synchronized (cacheLock) {
				cache.put(initialValues.getAsString("name"), initialValues.getAsString("value"));
			}

			EtpLog.info("EtpSettingsProvider", "put settings cache: " + initialValues.getAsString("name"));
			break;
		case ALL_NAMES:
			long rowId = db.insert("settings_name", "settings_name", initialValues);
			if (rowId > 0) {
				insertedUri = Uri.withAppendedPath(CONTENT_URI, "settings_name/" + rowId);
				EtpLog.info("EtpSettingsProvider", "insert " + uri + " succeeded");
				notifyChanged(insertedUri);
			}
			break;
		default:
			EtpLog.error("EtpSettingsProvider", "Invalid request: " + uri);
		}

		return insertedUri;
	}

	/**
	 * Signals the specific URI first and then the base URI, which query cursors watch.
	 */
	private void notifyChanged(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        resolver.notifyChange(CONTENT_URI, null);
	}

	@Override
	public boolean onCreate() {
	    // Without a key this returns false and dbHelper stays null; ensureDatabase runs it again
	    // once the key exists.
	    if (!AccountStatus.hasDatabaseKey(getContext()))
	        return false;
	    
		dbHelper = SettingsDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (projection != null && projection.length == 2) {
			String key = selectionArgs[0];

			// An empty cache triggers a full load of the settings table, but only when a database
			// key exists; otherwise the lookup falls through.
			if (cache.size() == 0 && AccountStatus.hasDatabaseKey(getContext()))
				loadCache();

			if (cache.containsKey(key)) {
				if (logCache)
					EtpLog.info("EtpSettingsProvider", "cached: " + key);

				String value = (String)cache.get(key);
				// A cached null is a remembered miss, so the database is not asked again.
				if (value == null)
					return null;

				String[] cacheCols = new String[] { "_id", "value" };
				MatrixCursor res = new MatrixCursor(cacheCols, 1);
				MatrixCursor.RowBuilder b = res.newRow();
				// Cache hits carry the string "null" in _id because the row id is not cached.
				b.add("null");
				b.add(value);
				return res;
			}
			else {
				if (logCache)
					EtpLog.info("EtpSettingsProvider", "not cached: " + key);
			}
		}

		if (!AccountStatus.hasDatabaseKey(getContext())) return null;
		ensureDatabase();

		// Generate the body of the query
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case ALL_MESSAGES:
			qb.setTables("settings");
			break;
		case ONE_MESSAGE:
			qb.setTables("settings");
			qb.appendWhere("_id = " + uri.getPathSegments().get(0));
			break;
		case ALL_NAMES:
			qb.setTables("settings_name");
			break;
		case ONE_NAME:
			qb.setTables("settings_name");
			qb.appendWhere("_id = " + uri.getPathSegments().get(1));
			break;
		default:
			EtpLog.error("EtpSettingsProvider", "Invalid request: " + uri);
			return null;
		}

		Cursor ret = qb.query(readableDatabase(), projection, selection,
				       selectionArgs, null, null, sortOrder);
		ret.setNotificationUri(getContext().getContentResolver(), baseUri);

		if (projection != null && projection.length == 2) {
			String key = selectionArgs[0];
			String[] newCols = new String[] { "_id", "value" };
			Cursor result;
			// Expects the projection to list _id first and value second, matching the cache-hit
			// cursor; column 1 is the value that gets cached.
			if (ret.moveToFirst()) {
				MatrixCursor res = new MatrixCursor(newCols, 1);
				MatrixCursor.RowBuilder b = res.newRow();
				b.add(ret.getString(0));
				b.add(ret.getString(1));

				synchronized (cacheLock) {
					// Only fills a missing entry, so a value already put by an insert or update is
					// not replaced by this read.
					if (!cache.containsKey(key))
						cache.put(key, ret.getString(1));
				}
				
				result = res;
			}
			else {
				result = null;

				// the negative result is cached in memory
				synchronized (cacheLock) {
					if (!cache.containsKey(key))
						cache.put(key, null);
				}
			}

			// The database cursor is closed and replaced by the one-row copy or by null.
			if (ret != null) ret.close();
			ret = result;
		}

		return ret;
	}

	/**
	 * Copies every name/value row of settings into the cache, overwriting entries with the same
	 * name. Callers check the key first because ensureDatabase alone may leave dbHelper null.
	 */
	private void loadCache() {
		ensureDatabase();
		String fromTable = "settings";

		Cursor c = readableDatabase().query(fromTable,
			new String[] { "name", "value" },
			null, null, null, null, null);

		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				cache.put(c.getString(0), c.getString(1));
			}
		}
		finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
		if (!AccountStatus.hasDatabaseKey(getContext())) return 0;
		int count = 0;
		ensureDatabase();

		SQLiteDatabase db = writableDatabase();

		String tableToChange = null;
		String extraWhere = null;

		switch (uriMatcher.match(uri)) {
		case ALL_MESSAGES:
			tableToChange = "settings";
			break;
		case ONE_MESSAGE:
			tableToChange = "settings";
			extraWhere = "_id = " + uri.getPathSegments().get(0);
			break;
		case ALL_NAMES:
			tableToChange = "settings_name";
			break;
		case ONE_NAME:
			tableToChange = "settings_name";
			extraWhere = "_id = " + uri.getPathSegments().get(1);
			break;
		default:
			// URI is not supported
			throw new UnsupportedOperationException("URI " + uri + " not supported");
		}

		// Example: selection "name = ?" on /7 gives "(name = ?) AND (_id = 7)".
		selection = combineSelection(selection, extraWhere);
		count = db.update(tableToChange, initialValues, selection, selectionArgs);
		if (count > 0) {
			EtpLog.info("EtpSettingsProvider", "update " + uri + " succeeded");
			notifyChanged(uri);
		}

		// The cache is written only when a settings row changed; without a name it is cleared.
		if (count > 0 && "settings".equals(tableToChange)) {
			synchronized (cacheLock) {
				String name = initialValues.getAsString("name");
				if (name != null && initialValues.containsKey("value"))
					cache.put(name, initialValues.getAsString("value"));
				else
					cache.clear();
			}
		}
		return count;
	}

	/**
	 * When backup is enabled, each read or write handle first runs checkBackupState, so an empty
	 * settings table is refilled before use.
	 */
	private SQLiteDatabase readableDatabase() {
		if (SQLiteDatabase.ENABLE_BACKUP_DB) checkBackupState();
		return dbHelper.getReadableDatabase();
	}

	final SQLiteDatabase writableDatabase() {
		if (SQLiteDatabase.ENABLE_BACKUP_DB) checkBackupState();
		return dbHelper.getWritableDatabase();
	}

	private static SQLiteDatabase openWritableDatabase(Context context) {
		return SettingsDatabaseHelper.getBackupInstance(context).getWritableDatabase();
	}


	/**
	 * Overwrites the backup database's settings rows with the live ones.
	 */
	private void backupDatabase(SQLiteDatabase db) {
		EtpLog.info("EtpSettingsProvider", "backupDatabase");
		copySettings(db, openWritableDatabase(getContext()));
	}

	/**
	 * The reverse direction: the backup's rows replace the live settings table.
	 */
	private void restoreDatabase(SQLiteDatabase db) {
		EtpLog.info("EtpSettingsProvider", "restoreDatabase");
		copySettings(openWritableDatabase(getContext()), db);
	}

	// restores the settings from the backup when the settings table is empty
	private void checkBackupState() {
		// Reads at most one _id; any row present means no restore is needed.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;

		try {
			c = db.query("settings",
				new String[] { "_id" },
				null, null, null, null, null, "1");

			if (c == null || c.moveToNext()) return;

			restoreDatabase(dbHelper.getWritableDatabase());
		}
		finally {
			if (c != null) c.close();
		}
	}

	/**
	 * Backs up when more than three days (259,200,000 ms) have passed since the stored time. A
	 * missing time reads as 0, so the first call backs up. The new time is committed before the
	 * copy runs.
	 */
	private void backupIfDue() {
		SharedPreferences prefs = new SecureSharedPreferences(getContext(), "last_backup_date", Context.MODE_PRIVATE);
		long lastBackup = prefs.getLong("last_backup_date", 0L);
		long now = System.currentTimeMillis();

		// 3 days
		if (now > (lastBackup + 3*24*3600*1000)) {
			prefs.edit().putLong("last_backup_date", now).commit();
			backupDatabase(dbHelper.getReadableDatabase());
		}
	}

	/**
	 * Empties the target's settings table, then inserts name, value and type from each source row;
	 * _id is not copied, so the target assigns its own ids.
	 */
	private void copySettings(SQLiteDatabase sourceDb, SQLiteDatabase targetDb) {
		targetDb.delete("settings", null, null);

		Cursor c = sourceDb.query("settings",
			new String[] { "name", "value", "type" },
			null, null, null, null, null);

		try {
			while (c.moveToNext()) {
				ContentValues values = new ContentValues();
				values.put("name", c.getString(0));
				values.put("value", c.getString(1));
				values.put("type", c.getString(2));

				targetDb.insert("settings", null, values);
			}
		}
		finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Example: (null, "_id = 4") gives "_id = 4", and ("a = 1", "_id = 4") gives "(a = 1) AND (_id
	 * = 4)". When s1 is empty, s2 is returned as it is, even if null.
	 */
	private static String combineSelection(String s1, String s2) {
		String selection = s2;

		if (!TextUtils.isEmpty(s1)) {
			if (TextUtils.isEmpty(s2))
				selection = s1;
			else
				selection = "(" + s1 + ") AND (" + s2 + ")";
		}

		return selection;
	}

	// settings provider
	// _____________________________________________________________
	static {
		// A null path registers the bare authority as ALL_MESSAGES; "#" matches only numeric
		// segments, so settings_name never matches ONE_MESSAGE.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("ixrotix.provider.settings", null, ALL_MESSAGES);
		uriMatcher.addURI("ixrotix.provider.settings", "#", ONE_MESSAGE);
		uriMatcher.addURI("ixrotix.provider.settings", "settings_name", ALL_NAMES);
		uriMatcher.addURI("ixrotix.provider.settings", "settings_name/#", ONE_NAME);

		// The synchronized map makes each single call atomic; cacheLock guards the compound steps.
		cache = Collections.synchronizedMap(new HashMap());
		cacheLock = new Object();
	}
}
