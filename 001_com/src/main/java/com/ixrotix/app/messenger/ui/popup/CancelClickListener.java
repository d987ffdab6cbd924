/*
 * Handles the Cancel button in the reply area. It hides the keyboard and reply layout, shows the
 * placeholder again, restores the default margins and schedules a relock.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

   final PopupActivity activity;
   CancelClickListener(PopupActivity a) { activity = a; }

   @Override
   public void onClick(View v) {
      activity.hideKeyboard();
      activity.replyLayout.setVisibility(View.GONE);
      activity.placeholderView.setVisibility(View.VISIBLE);
      // Clearing editing makes canSend false, so neither the Enter key nor the send button can
      // send until Edit is pressed again.
      activity.editing = false;
      activity.resetLayout();
      PopupRelockReceiver.scheduleRelock(activity.getApplicationContext());
   }
}
