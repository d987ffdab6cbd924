/*
 * Declares a native call that passes nKey bytes of pKey for a database handle.
 */
package ixrotix.database.sqlite;

public class SQLiteOpenDatabase {

	 static native void sqlite3_key(int handle, byte[] pKey, int nKey);
}
