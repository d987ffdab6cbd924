/*
 * Broadcast receiver whose onReceive does nothing with the context or intent.
 */
package com.ixrotix.app.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ThemeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
