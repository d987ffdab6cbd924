package ixrotix.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import ixrotix.database.DatabaseErrorHandler;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's database handle. The encrypting native engine that the app was built for
 * (SQLiteOpenDatabase.sqlite3_key) is not part of this build, so every instance hands on to the
 * platform's SQLite (android.database.sqlite.SQLiteDatabase). The SQLiteDatabaseKey that the app
 * derives is still passed down to here, but the platform engine can't apply it: the database files
 * are written unencrypted. Platform SQLite errors come out as this package's SQLiteException types,
 * which the callers catch.
 */
public class SQLiteDatabase {
    /** The providers keep a backup copy of their databases (settings.db.bak, policy.db.bak). */
    public static final boolean ENABLE_BACKUP_DB = true;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    /** A factory is handed on to the platform engine as it is. */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase mDb;
    /** The key this database was opened with; the platform engine does not use it. */
    private final SQLiteDatabaseKey mKey;
    private final ReentrantLock mLock = new ReentrantLock(true);

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db, SQLiteDatabaseKey key) {
        mDb = db;
        mKey = key;
    }

    /** An in-memory database, which goes away when it is closed. */
    public static SQLiteDatabase create(CursorFactory factory) {
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.create(factory),
                    SQLiteDatabaseKey.NO_ENCRYPTION);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags,
            final DatabaseErrorHandler errorHandler) {
        android.database.DatabaseErrorHandler handler = errorHandler == null ? null
                : new android.database.DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(android.database.sqlite.SQLiteDatabase db) {
                        errorHandler.onCorruption(db.getPath());
                    }
                };
        try {
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path,
                    factory, flags, handler), SQLiteDatabaseKey.NO_ENCRYPTION);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, CursorFactory factory) {
        return openOrCreateDatabase(file, factory, SQLiteDatabaseKey.NO_ENCRYPTION);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, CursorFactory factory,
            SQLiteDatabaseKey key) {
        try {
            return new SQLiteDatabase(
                    android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory), key);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    /** The platform's exception becomes the type of this package with the same name. */
    static SQLiteException convert(android.database.sqlite.SQLiteException e) {
        SQLiteException converted;
        if (e instanceof android.database.sqlite.SQLiteDatabaseCorruptException) {
            converted = new SQLiteDatabaseCorruptException(e.getMessage());
        } else if (e instanceof android.database.sqlite.SQLiteDiskIOException) {
            converted = new SQLiteDiskIOException(e.getMessage());
        } else if (e instanceof android.database.sqlite.SQLiteFullException) {
            converted = new SQLiteFullException(e.getMessage());
        } else if (e instanceof android.database.sqlite.SQLiteConstraintException) {
            converted = new SQLiteConstraintException(e.getMessage());
        } else {
            converted = new SQLiteException(e.getMessage());
        }
        converted.initCause(e);
        return converted;
    }

    public void execSQL(String sql) {
        try {
            mDb.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
            int conflictAlgorithm) {
        try {
            return mDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return mDb.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return mDb.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return mDb.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
                    limit);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public int getVersion() {
        return mDb.getVersion();
    }

    public void setVersion(int version) {
        mDb.setVersion(version);
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public boolean isReadOnly() {
        return mDb.isReadOnly();
    }

    /** Held by SQLiteOpenHelper on the old handle while it opens a new one. */
    public void lock() {
        mLock.lock();
    }

    public void unlock() {
        mLock.unlock();
    }

    public void close() {
        mDb.close();
    }
}
