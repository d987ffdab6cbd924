/*
 * Dialog button listener that calls checkScreenLock on the ChangeScreenLockActivity it was built
 * with, whichever button was pressed.
 */
package com.ixrotix.app.core.screenlock;

import android.content.DialogInterface;

class ChangeScreenLockClickListener implements DialogInterface.OnClickListener
{
	public ChangeScreenLockClickListener(ChangeScreenLockActivity me) {
		super();

		this.me = me;
	}

	final ChangeScreenLockActivity me;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		me.checkScreenLock();
	}

}
