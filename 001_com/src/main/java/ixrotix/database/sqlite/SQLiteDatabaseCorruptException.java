/*
 * Exception for a corrupt database file, with an optional message.
 */
package ixrotix.database.sqlite;

public class SQLiteDatabaseCorruptException extends SQLiteException {

    public SQLiteDatabaseCorruptException() {}

    public SQLiteDatabaseCorruptException(String error) {
        super(error);
    }
}
