/*
 * Handles a pick in the move-to list: the tapped row's label is looked up in the name-to-id map,
 * the id goes to the shown page's selectMessage, and the dialog closes.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

import java.util.Map;

class AccountPickListener implements DialogInterface.OnClickListener {
	final MessageViewFragment2 fragment;
	final Map mailboxNames;
	final CharSequence boxArray[];

	public void onClick(DialogInterface dialog, int which)
	{
		if(fragment.currentView != null)
		{
			// which is the row's index in boxArray; every label must be a key of mailboxNames, or
			// unboxing the null Long throws.
			long mailboxId = ((Long)mailboxNames.get(boxArray[which])).longValue();
			fragment.currentView.selectMessage(mailboxId, false);
		}
		dialog.dismiss();
	}

	AccountPickListener(MessageViewFragment2 fragment, Map map, CharSequence boxArray[])
	{
		super();
		this.fragment = fragment;
		mailboxNames = map;
		this.boxArray = boxArray;
	}
}
