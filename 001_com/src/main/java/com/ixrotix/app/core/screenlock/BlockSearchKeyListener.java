/*
 * Dialog key listener that consumes only the search key: returning true stops its default
 * handling, while every other key returns false and passes through.
 */
package com.ixrotix.app.core.screenlock;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BlockSearchKeyListener implements DialogInterface.OnKeyListener
{
	public BlockSearchKeyListener(LockActivity me) {
		super();

		this.activity = me;
	}

	final LockActivity activity;
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_SEARCH);
	}
}
