/*
 * Opens, versions and caches one named database, encrypted with a key derived from a stored
 * account password. Each constructor records its context in a static field, computes the shared
 * static key if it is not set yet, and loads the native library once. getWritableDatabase opens
 * the database through DatabaseUtils with that key and runs onCreate or onUpgrade inside a
 * transaction when the stored version differs. It then calls onOpen and caches the database.
 * getReadableDatabase reuses the cached database or falls back to a read-only open. The three
 * instance entry points synchronize on the helper and share mIsInitializing to reject reentrant
 * opens.
 */
package ixrotix.database.sqlite;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import ixrotix.alert.AppContextHolder;
import ixrotix.database.DatabaseErrorHandler;
import ixrotix.database.DatabaseUtils;
import ixrotix.data.AccountStatus;
import ixrotix.divide.DivideUtils;
import ixrotix.util.NativeLibLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SQLiteOpenHelper {
    private static final String TAG = SQLiteOpenHelper.class.getSimpleName();
    /**
     * Number of times AppContextHolder is polled, each after a 100 ms sleep, so getContext waits
     * at most about 800 ms before trying ActivityThread.
     */
    private static final int MAX_TRY_TO_GET_CONTEXT = 8;
    /**
     * Every constructor overwrites this, so it holds the context of the most recently built
     * helper; getContext tries it first.
     */
    public static Context sContext;
    /**
     * Once set, getDatabaseKey returns this value for every later helper, whatever context is
     * passed.
     */
    private static SQLiteDatabaseKey sKey;
    /**
     * Whether the native database library has been loaded
     */
    private static boolean nativeIsLoaded = false;
    private final Context mContext;
    private final String mName;
    private final int mNewVersion;
    /**
     * Cached database. It is replaced only after a successful open and cleared by close().
     */
    private SQLiteDatabase mDatabase = null;
    /**
     * Set while an open is in progress, so a call made from onCreate, onUpgrade or onOpen on the
     * same thread is rejected instead of reopening.
     */
    private boolean mIsInitializing = false;
    private final SQLiteDatabase.CursorFactory mFactory;
    private DatabaseErrorHandler mErrorHandler;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.sContext = context;
        this.mContext = context;
        this.mName = name;
        this.mFactory = factory;
        this.mNewVersion = version;
        // If sKey is already set, this assignment stores the same object again, so the first key
        // computed is kept.
        this.sKey = getDatabaseKey(this.mContext);
        loadNative(context);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        this(context, name, factory, version);
        this.mErrorHandler = errorHandler;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        // A cached database that is read-only is not reused here; a new writable open is attempted
        // while the old one stays locked.
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;
        }
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }
        // Hold the lock on the previous database object while the writable one is opened.
        boolean success = false;
        // Locking the old database makes its other users wait until the new one is ready. It is
        // unlocked in finally on both outcomes.
        if (mDatabase != null) mDatabase.lock();
        try {
            mIsInitializing = true;
            // With a null name, create(null) is used instead of the keyed DatabaseUtils open.
            if (mName == null) {
                db = SQLiteDatabase.create(null);
            } else {
            	db = DatabaseUtils.openOrCreateDatabase(this.mContext, this.mName, 0, this.mFactory, this.sKey);
            }
            int version = db.getVersion();
            // For example, a stored version of 0 with mNewVersion 3 runs onCreate and then stores
            // 3, while a stored version of 2 runs onUpgrade(db, 2, 3). If either throws, the
            // transaction ends unsuccessful and the new db is closed in finally.
            if (version != mNewVersion) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    // The version is set inside the same transaction, so it is committed only
                    // together with the schema changes.
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            success = true;
            return db;
        } finally {
            mIsInitializing = false;
            // On success, the old cached database is closed (errors ignored), unlocked and
            // replaced. On failure, the old one stays cached and the newly opened one is closed.
            if (success) {
                if (mDatabase != null) {
                    try { mDatabase.close(); } catch (Exception e) { }
                    mDatabase.unlock();
                }
                mDatabase = db;
            } else {
                if (mDatabase != null) mDatabase.unlock();
                if (db != null) db.close();
            }
        }
    }

    public synchronized SQLiteDatabase getReadableDatabase() {
        // Any open cached database is returned, even a writable one.
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;  // The database is already open for business
        }

        if (mIsInitializing) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        // A writable open is tried first. Only an SQLiteException falls through to the read-only
        // attempt; other exceptions reach the caller.
        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            if (mName == null) throw e;  // Can't open a temp database read-only!
            Log.e(TAG, "Couldn't open " + mName + " for writing (will try read-only):", e);
        }

        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            // The read-only fallback builds the path from the context and passes mErrorHandler to
            // the open.
            String path = mContext.getDatabasePath(mName).getPath();
            db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY, mErrorHandler);
            // A version mismatch cannot be migrated on a read-only handle, so it throws; finally
            // then closes db, because it was never cached.
            if (db.getVersion() != mNewVersion) {
                throw new SQLiteException("Can't upgrade read-only database from version " +
                                          db.getVersion() + " to " + mNewVersion + ": " + path);
            }
            onOpen(db);
            Log.w(TAG, "Opened " + mName + " in read-only mode");
            mDatabase = db;
            return mDatabase;
        } finally {
            mIsInitializing = false;
            // Closes db only when it was not adopted as mDatabase, that is, when an exception
            // occurred after the open.
            if (db != null && db != mDatabase) db.close();
        }
    }

    /**
     * Close any open database object.
     */
    public synchronized void close() {
        // This can fire only from a callback that runs during an open on the same thread, because
        // the methods are synchronized.
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");

        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * Called when the database is created for the first time.
     *
     * @param db The database.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Called when the database needs to be upgraded.
     *
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Called when the database has been opened.
     *
     * @param db The database.
     */
    public void onOpen(SQLiteDatabase db) {}
    
    /* Return a viable Context object or null */
    private static Context getContext() {
        // Sources are tried in order: the static sContext, AppContextHolder polled up to
        // MAX_TRY_TO_GET_CONTEXT times, then the hidden ActivityThread through reflection.
        Context ctxtRet = null;
        if (SQLiteOpenHelper.sContext != null) {
            ctxtRet = SQLiteOpenHelper.sContext;
            Log.d(TAG,"try to get static context");
        }
        /* Wait a little before each attempt to fetch the application context */
        for (int retry = 0; ctxtRet==null && retry < MAX_TRY_TO_GET_CONTEXT; ctxtRet = AppContextHolder.getContext()) {
            ++retry;
            try { Thread.sleep(100);
            } catch (java.lang.InterruptedException ie) {
                // An interrupt is printed and the polling goes on.
                ie.printStackTrace();
            }
        }
        if (ctxtRet == null) { /* Still here so try the ActivityThread mechanism */
            /* ActivityThread is hidden, so it is reached through reflection. */
            Context foundContext = null;
            try {
                Class<?> myatclass = Class.forName("android.app.ActivityThread");
                Method mySystemMain = myatclass.getDeclaredMethod("currentActivityThread");
                Object at = mySystemMain.invoke(null);
                // If this thread has no current ActivityThread, a Looper is prepared on it and
                // systemMain is called to get one.
                if (at == null) {
                    Looper.prepare();
                    Method mySysMMethod = myatclass.getDeclaredMethod("systemMain");
                    at = mySysMMethod.invoke(null);
                }
                if (at != null) {
                    try {
                        Method mGetApplication = myatclass.getDeclaredMethod("getApplication");
                        Application app = (Application) mGetApplication.invoke(at);
                        foundContext = app.getApplicationContext();
                    } catch (java.lang.IllegalAccessException iae) {
                        iae.printStackTrace();
                    } catch (java.lang.NoSuchMethodException nsme) {
                        nsme.printStackTrace();
                    } catch (InvocationTargetException ite) {
                        ite.printStackTrace();
                    }

                }
            } catch (java.lang.ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            } catch (java.lang.SecurityException se) {
                se.printStackTrace();
            } catch (java.lang.NoSuchMethodException nsme) {
                nsme.printStackTrace();
            } catch (java.lang.IllegalArgumentException iae) {
                iae.printStackTrace();
            }
            catch (java.lang.IllegalAccessException iae) {
                iae.printStackTrace();
            }
            catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
            // Any reflection failure leaves foundContext null, so null is returned.
            if (foundContext != null) ctxtRet = foundContext;
        }

        return ctxtRet;
    }

	public static void loadNative(Context context)
	{
		// The flag is set only after a load succeeds, so if no context can be found the flag stays
		// false and a later call tries again.
		if( !nativeIsLoaded )
		{
			if( context == null ) {
				context = getContext();
			}
			if( context != null ) {
				NativeLibLoader.loadSqliteLibrary(context);
				nativeIsLoaded = true;
			}
		}
	}

    /**
     * Returns the cached sKey when it is set. Otherwise a key is derived from the context, and if
     * that is null, from getContext. A direct call does not store its result; only the constructor
     * assigns sKey.
     */
    public static SQLiteDatabaseKey getDatabaseKey(Context context) {
        SQLiteDatabaseKey result = null;
        if (SQLiteOpenHelper.sKey != null) {
            result = SQLiteOpenHelper.sKey;
        } else {
            if(null == context)
            {
                context = getContext();
            }
            if(null == context)
            {
                Log.i(TAG, "!!!!!!!!!!PAY ATTENTION TO THIS!!!!!!");
                // Without any context, the password cannot be read, so the database is opened
                // without encryption.
                result = SQLiteDatabaseKey.NO_ENCRYPTION;
            } else {

                String rawPasswd = AccountStatus.getPassword(context);
                // A non-empty password becomes an AES-256-CBC key; a null or empty password goes
                // to the fallback branch.
                if (rawPasswd != null && rawPasswd.length() != 0)
                {
                    result = new SQLiteDatabaseKey(rawPasswd, SQLiteDatabaseKey.CipherType.AES_256_CBC);
                }
                else
                {
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    Log.i(TAG, "!!!!!!!!!!PAY ATTENTION TO THIS!!!!!!");
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    // When DivideUtils.isRunningEtpApp is true, a missing password throws instead
                    // of falling back to NO_ENCRYPTION.
                    if( DivideUtils.isRunningEtpApp(context) )
                    {
                		throw new IllegalStateException("no key!!!");
                    }
                    result = SQLiteDatabaseKey.NO_ENCRYPTION;
                }
            }
        }
        return  result;
    }

}
