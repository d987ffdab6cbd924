/*
 * Holds two resource ids, each also exposed under a second alias name.
 */
package com.ixrotix.app.files;

public final class IdsPair
{
	public static final int idFirst = 0x7f05002f;

	public static final int idSecond = 0x7f050030;
	public static final int settingsPreferences = idFirst;
	public static final int accountPreferences = idSecond;
}
