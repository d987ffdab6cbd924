/*
 * Exception for an aborted operation, with an optional message.
 */
package ixrotix.database.sqlite;

public class SQLiteAbortException extends SQLiteException {
    public SQLiteAbortException() {}

    public SQLiteAbortException(String error) {
        super(error);
    }
}
