/*
 * Single shared mutable holder for the details of one call-log item plus a filter value that
 * starts at 2.
 */
package com.ixrotix.app.contacts;

final class CallLogState
{
	public static CallLogState instance = new CallLogState();
	
	public int callType;

	public long rowId;

	public String lookupKey;

	public String phoneNumber;

	public String displayName;
	
	public String name;

	public int filter = 2;	
}
