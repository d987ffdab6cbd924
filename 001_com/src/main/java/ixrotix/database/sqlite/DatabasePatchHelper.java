/*
 * Carries out database calls that arrive as an untyped object. When the object is a Context or an
 * AbstractCursor, the work is done here directly; otherwise a public method of the same name is
 * looked up on the object's class by reflection and invoked. openOrCreateDatabase resolves a file
 * path, opens the database and then applies permission bits. fillWindow copies a block of cursor
 * rows into a CursorWindow, storing every value as a string or a null. Reflection failures are
 * printed and swallowed, so the caller gets null or an untouched window instead of an exception.
 */
package ixrotix.database.sqlite;

import android.content.Context;
import android.database.AbstractCursor;
import android.util.Log;

import ixrotix.database.CursorWindow;
import ixrotix.database.DatabaseUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabasePatchHelper {
	static String TAG = DatabasePatchHelper.class.getSimpleName();

	/**
	 * Returns null if the object is not a Context and the reflective lookup or call fails.
	 */
	public static SQLiteDatabase openOrCreateDatabase(Object arotebook, String filename, int mode, SQLiteDatabase.CursorFactory factory){
        SQLiteDatabase ret = null;
        if(arotebook instanceof Context){
        	Context context = (Context) arotebook;
        	final File databaseFile = DatabaseUtils.validateFilePath(context, filename, true);
            ret = SQLiteDatabase.openOrCreateDatabase(databaseFile, factory);
            // Permission bits are applied only after the open call has returned, using the
            // resolved file's path.
            DatabaseUtils.setFilePermissionsFromMode(context, databaseFile.getPath(), mode, 0);        	
        }else{
	        try {
				// The lookup needs a public method that takes the platform CursorFactory type; any
				// lookup or invoke failure is printed and ret stays null.
				Method openOrCreateDatabaseMethod = arotebook.getClass().getMethod("openOrCreateDatabase", String.class, int.class, android.database.sqlite.SQLiteDatabase.CursorFactory.class);
				ret = (SQLiteDatabase) openOrCreateDatabaseMethod.invoke(arotebook, filename, mode, factory);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
        }
        return ret;
	}

	public static void fillWindow(Object cursor, int position, CursorWindow win){
		if(cursor instanceof AbstractCursor){
	    	Log.d(TAG, "fillWindow AbstractCursor");
	    	AbstractCursor _cursor = (AbstractCursor) cursor;
	        // position equal to getCount() is accepted. For example, with count 10 and position 10
	        // the cursor moves to 9, the first moveToNext fails, and the window is only cleared
	        // and started at 10.
	        if (position < 0 || position > _cursor.getCount()) {
	            return;
	        }
	        // The reference is held for the whole fill and released in finally, even when the fill
	        // ends early.
	        win.acquireReference();
	        try {
	            final int oldpos = _cursor.getPosition();
	            // Stepping to one before position makes the first moveToNext land on position;
	            // position 0 moves to -1, and row 0 is copied first.
	            _cursor.moveToPosition(position - 1);
	            win.clear();
	            win.setStartPosition(position);
	            final int columnNum = _cursor.getColumnCount();
	            win.setNumColumns(columnNum);
	            // Filling stops when the cursor runs out of rows or when allocRow reports that the
	            // window cannot take another row.
	            while (_cursor.moveToNext() && win.allocRow()) {
	                for (int i = 0; i < columnNum; i++) {
	                    // Every column is read as a string, so numeric values are stored as text;
	                    // SQL NULL is stored as a window null.
	                    String field = _cursor.getString(i);
	                    if (field != null) {
	                        // If a put fails, the partly written row is freed and the rest of its
	                        // columns are skipped.
	                        if (!win.putString(field, _cursor.getPosition(), i)) {
	                            win.freeLastRow();
	                            break;
	                        }
	                    } else {
	                        if (!win.putNull(_cursor.getPosition(), i)) {
	                            win.freeLastRow();
	                            break;
	                        }
	                    }
	                }
	            }
	            // Puts the caller's cursor back where it was. This is skipped if an
	            // IllegalStateException jumps to the catch.
	            _cursor.moveToPosition(oldpos);
	        } catch(IllegalStateException ex) {
	            /* simply ignore it */
	        } finally {
	            win.releaseReference();
	        }
		}else{
	    	Log.d(TAG, "fillWindow No need to patch");
			try{
				// Any other object needs a public fillWindow(int, android.database.CursorWindow);
				// every reflection failure is printed and leaves win as it was.
				Method m = cursor.getClass().getMethod("fillWindow", int.class, android.database.CursorWindow.class);
				m.invoke(cursor, position, win);
			} catch (SecurityException e) {
				e.printStackTrace();
	        } catch (NoSuchMethodException e) {
	        	e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	        	e.printStackTrace();
	        } catch (IllegalAccessException e) {
	        	e.printStackTrace();
	        } catch (InvocationTargetException e) {
	        	e.printStackTrace();
	        }
		}    
	}

    public static CursorWindow getWindow(Object cursor)
    {
    	if(cursor instanceof AbstractCursor){
    		AbstractCursor _cursor = (AbstractCursor) cursor;
    	}else{
			try {
				Method m = cursor.getClass().getMethod("getWindow");
				m.invoke(cursor);
			} catch (SecurityException e) {
				e.printStackTrace();
	        } catch (NoSuchMethodException e) {
	        	e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	        	e.printStackTrace();
	        } catch (IllegalAccessException e) {
	        	e.printStackTrace();
	        } catch (InvocationTargetException e) {
	        	e.printStackTrace();
	        }
    	}
    	return null;
    }
}
