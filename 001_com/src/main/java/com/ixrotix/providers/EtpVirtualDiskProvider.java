/*
 * Gives content-provider access to the single "vd_table" table of the virtual disk database. The
 * request URI is used only for change notifications and for building the URI of an inserted row.
 * Each operation requires a database key from AccountStatus, opens the helper lazily and passes
 * the caller's selection straight to the database. Writes that change rows notify both the request
 * URI and CONTENT_URI.
 */
package com.ixrotix.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.data.AccountStatus;
import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.database.sqlite.SQLiteQueryBuilder;

// -------------------------------------------
// This content provider controls the virtual disk DB table
// -------------------------------------------
public class EtpVirtualDiskProvider extends ContentProvider {
        // CONTENT_URI is the base URI of the provider
        public final static Uri CONTENT_URI =
                   Uri.parse("content://ixrotix.provider.virtual_disk");
        
        /**
         * Stays null until onCreate finds a database key; ensureDatabase retries it.
         */
        private SQLiteOpenHelper dbHelper;
        
        private synchronized void ensureDatabase() {
            if (dbHelper == null)
                onCreate();
        }
        
        @Override
        public int delete(Uri uri, String where, String[] whereArgs) {
            int count = 0;
        	
			if (!AccountStatus.hasDatabaseKey(getContext())) return count;
            ensureDatabase();
                
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                count = db.delete("vd_table", where, whereArgs);
   
                if (count > 0) {
                        notifyChanged(uri);
                }
                return count;
        }
        
        private void notifyChanged(Uri uri) {
                ContentResolver resolver = getContext().getContentResolver();
                resolver.notifyChange(uri, null);
                resolver.notifyChange(CONTENT_URI, null);
        }
        
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues initialValues) {
            Uri insertedUri = null;

            if (!AccountStatus.hasDatabaseKey(getContext()))
                return insertedUri;
            ensureDatabase();

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            long rowId = db.insert("vd_table", null, initialValues);
            if (rowId >= 0) {
                insertedUri = ContentUris.withAppendedId(uri, rowId);
                notifyChanged(insertedUri);
            }
            
            return insertedUri;
        }

        @Override
        public boolean onCreate() {
        	if (!AccountStatus.hasDatabaseKey(getContext()))
                return false;
            dbHelper = VirtualDiskDatabaseHelper.getInstance(getContext());
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            
            if (!AccountStatus.hasDatabaseKey(getContext()))
                return null;
            ensureDatabase();
         
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables("vd_table");

            return qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        }
        
        @Override
        public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
            int count = 0;

            if (!AccountStatus.hasDatabaseKey(getContext())) 
                return count;
            
            ensureDatabase();
            
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            count = db.update("vd_table", values, where, whereArgs);
            if (count > 0) {
                notifyChanged(uri);
            }

            return count;
        }

}
