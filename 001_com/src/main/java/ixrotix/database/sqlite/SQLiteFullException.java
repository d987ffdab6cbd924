/*
 * Exception for a full database or disk, with an optional message.
 */
package ixrotix.database.sqlite;

public class SQLiteFullException extends SQLiteException {
    public SQLiteFullException() {}

    public SQLiteFullException(String error) {
        super(error);
    }
}
