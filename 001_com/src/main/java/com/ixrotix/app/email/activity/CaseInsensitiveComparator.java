/*
 * Orders box labels with String.compareToIgnoreCase, so "b", "A", "C" sort as A, b, C rather than
 * A, C, b; elements must be Strings.
 */
package com.ixrotix.app.email.activity;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator
{
	final MessageViewFragment2 fragment;

	public int compare(Object x, Object y)
	{
		return compareIgnoreCase((String)x, (String)y);
	}

	public int compareIgnoreCase(String x, String y)
	{
		return x.compareToIgnoreCase(y);
	}

	CaseInsensitiveComparator(MessageViewFragment2 fragment)
	{
		super();
		this.fragment = fragment;
	}
}
