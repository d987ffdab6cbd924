/*
 * Cancel-button handler for the move-to dialog; cancel() also runs any cancel listener set on the
 * dialog before dismissing it.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{
	final MessageViewFragment2 fragment;

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}

	DialogCancelListener(MessageViewFragment2 fragment)
	{
		super();
		this.fragment = fragment;
	}
}
