/*
 * Root of this package's exceptions, extending the platform SQLException.
 */
package ixrotix.database.sqlite;

import android.database.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException() {}

    public SQLiteException(String error) {
        super(error);
    }
}
