/*
 * Immutable row for the account list, holding the adapter that built it, the account's position,
 * its display label and its icon.
 */
package com.ixrotix.app.contacts;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * An account entry shown in the account list.
 */
public class AccountEntry
{
	final AccountSourceAdapter owner;

	/**
	 * Position in the array returned by AccountManager.getAccounts(), not the row position in the
	 * adapter; it skips values where accounts were filtered out.
	 */
	public final int index;

	public final CharSequence label;
	
	public final Drawable icon;
	
	public AccountEntry(AccountSourceAdapter owner,
			Resources resources, String substanceText,
			Drawable icon, int index) 
	{
		super();
		this.owner = owner;
		this.label = substanceText;
		this.icon = icon;
		this.index = index;
	}
}
