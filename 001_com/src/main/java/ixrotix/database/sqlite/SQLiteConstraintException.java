/*
 * Exception for a constraint failure, with an optional message.
 */
package ixrotix.database.sqlite;

public class SQLiteConstraintException extends SQLiteException {
    public SQLiteConstraintException() {}

    public SQLiteConstraintException(String error) {
        super(error);
    }
}
