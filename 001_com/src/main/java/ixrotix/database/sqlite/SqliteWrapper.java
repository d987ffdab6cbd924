package ixrotix.database.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import ixrotix.util.EtpLog;

/**
 * Content resolver calls that report a database error as a result instead of throwing it.
 */
public final class SqliteWrapper {

    private SqliteWrapper() {
    }

    /** The number of rows updated, or -1 when the provider's database failed. */
    public static int update(Context context, ContentResolver resolver, Uri uri,
            ContentValues values, String where, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, where, selectionArgs);
        } catch (android.database.SQLException e) {
            EtpLog.errorWithThrowable("SqliteWrapper", "Catch a SQLiteException when update: ", e);
            return -1;
        }
    }
}
