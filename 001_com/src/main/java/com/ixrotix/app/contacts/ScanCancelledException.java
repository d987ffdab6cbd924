package com.ixrotix.app.contacts;

/**
 * <p>
 * An exception to notify cancellation of directory scanning.
 * </p>
 * 
 */
class ScanCancelledException extends Exception
{
	final VcardFileScanner owner;

	/**
	 * Thrown at any recursion depth so the whole scan unwinds at once.
	 */
	ScanCancelledException(VcardFileScanner scanner) {
		super();
		this.owner = scanner;
	}	
}
