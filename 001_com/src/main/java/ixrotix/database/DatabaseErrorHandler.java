package ixrotix.database;

/**
 * An interface to let apps define an action to take when database corruption
 * is detected.
 */
public interface DatabaseErrorHandler {

	/**
	 * The method invoked when database corruption is detected.
	 * 
	 * @param dbName
	 *            the name of the corrupted database.
	 */
	public void onCorruption(String dbName);
}
