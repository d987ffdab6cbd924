/*
 * Exception for a disk I/O failure, with an optional message.
 */
package ixrotix.database.sqlite;

public class SQLiteDiskIOException extends SQLiteException {
    public SQLiteDiskIOException() {}

    public SQLiteDiskIOException(String error) {
        super(error);
    }
}
