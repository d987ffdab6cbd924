package ixrotix.database.sqlite;

import android.database.Cursor;

/**
 * The platform's query builder, run on the platform database inside the app's SQLiteDatabase.
 * Chunks given to appendWhere are put in one pair of parentheses and ANDed with the selection.
 */
public class SQLiteQueryBuilder extends android.database.sqlite.SQLiteQueryBuilder {

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        try {
            return query(db.mDb, projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.convert(e);
        }
    }
}
