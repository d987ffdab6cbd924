/*
 * Holds a single resource id as a public int constant.
 */
package com.ixrotix.app.files;

public final class IdsMisc
{
	public static final int idResource = 0x7f09001d;
}
