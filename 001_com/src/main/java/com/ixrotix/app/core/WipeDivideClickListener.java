/*
 * Dialog button handler on the preference screen that broadcasts the
 * com.ixrotix.app.core.WipeDivide action, leaving the work to whatever receives it.
 */
package com.ixrotix.app.core;

import android.content.DialogInterface;
import android.content.Intent;

class WipeDivideClickListener implements DialogInterface.OnClickListener {

	final DividePreferenceActivity activity;

	WipeDivideClickListener(DividePreferenceActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		activity.sendBroadcast(new Intent("com.ixrotix.app.core.WipeDivide"));
	}

}
