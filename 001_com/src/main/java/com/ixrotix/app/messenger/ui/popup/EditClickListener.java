/*
 * Handles the Edit button by posting ShowEditRunnable to the activity's main-thread handler, so
 * the reply area opens on a later pass of the message queue.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.view.View;

class EditClickListener implements View.OnClickListener {
   final PopupActivity activity;
   EditClickListener(PopupActivity a) { activity = a; }

   @Override
   public void onClick(View v) {
      activity.handler.post(new ShowEditRunnable(this));
   }
}
