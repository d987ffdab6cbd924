/*
 * No-op click handler; set on the menu bar, it makes the bar clickable so taps there go nowhere.
 */
package com.ixrotix.app.email.activity;

import android.view.View;

class EmptyClickListener implements View.OnClickListener
{
	final MessageViewFragment2 fragment;

	public void onClick(View view)
	{
	}

	EmptyClickListener(MessageViewFragment2 fragment)
	{
		super();
		this.fragment = fragment;
	}
}
