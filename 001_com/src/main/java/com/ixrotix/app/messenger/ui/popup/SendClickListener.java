/*
 * Handles the Send button. It disables the input and the button, starts the background send with
 * the current text, then finishes the popup without waiting for the send to complete.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.view.View;

import ixrotix.util.EtpLog;

class SendClickListener implements View.OnClickListener {

   final PopupActivity activity;
   SendClickListener(PopupActivity a) { activity = a; }

   @Override
   public void onClick(View view) {
      EtpLog.info(PopupActivity.class.getSimpleName(), "Sending message!");
      activity.replyInput.setEnabled(false);
      activity.sendButton.setEnabled(false);
      activity.sendReply();
      
      activity.finish();
   }

}
