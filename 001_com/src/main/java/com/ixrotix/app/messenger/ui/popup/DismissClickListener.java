/*
 * Handles the Dismiss button: it marks the shown message read, then closes the popup through
 * finish, which releases the locks and the receiver.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

   final PopupActivity activity;
   DismissClickListener(PopupActivity a) { activity = a; }

   @Override
   public void onClick(View v) {
      activity.markAsRead();
      activity.finish();
   }
}
