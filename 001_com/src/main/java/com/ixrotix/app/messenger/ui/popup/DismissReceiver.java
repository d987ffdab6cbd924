/*
 * Closes the popup it was built for. PopupActivity registers it for its dismiss action in onCreate
 * and unregisters it in finish or onDestroy.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DismissReceiver extends BroadcastReceiver {
   final PopupActivity activity;
   DismissReceiver(PopupActivity a) { activity = a; }
   
   @Override
   public void onReceive(Context context, Intent intent) {
      activity.finish();
   }
}
