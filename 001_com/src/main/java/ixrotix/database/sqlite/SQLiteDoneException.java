/*
 * Exception for a statement that has finished, with an optional message.
 */
package ixrotix.database.sqlite;

public class SQLiteDoneException extends SQLiteException {
    public SQLiteDoneException() {}

    public SQLiteDoneException(String error) {
        super(error);
    }
}
