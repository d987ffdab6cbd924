/*
 * Contract for an object that runs a query with string bind arguments, returns a Cursor, and is
 * notified when that cursor is requeried, deactivated or closed.
 */
package ixrotix.database.sqlite;

import android.database.Cursor;

public interface SQLiteCursorDriver {

    public Cursor query(SQLiteDatabase.CursorFactory factory, String[] bindArgs);

    public void cursorRequeried(Cursor cursor);

    public void cursorDeactivated();

    void cursorClosed();

    void setBindArguments(String[] bindArgs);
}
