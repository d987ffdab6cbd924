/*
 * Broadcast receiver that passes the "type" extra to ActivityRegistry.finishAll; intents without
 * that extra are ignored.
 */
package com.ixrotix.app.divide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.util.ActivityRegistry;

class FinishActivityReceiver extends BroadcastReceiver {

	 final DivideApplication app;

	 FinishActivityReceiver(DivideApplication app) {
	  this.app = app;
	 }

	 @Override
	 public void onReceive(Context context, Intent intent) {
	  if(intent.hasExtra("type"))
	   ActivityRegistry.finishAll(intent.getStringExtra("type"));
	 }

	}
