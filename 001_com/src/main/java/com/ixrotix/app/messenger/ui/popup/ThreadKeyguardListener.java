/*
 * Handles clicks on the message text, as set in onCreate. It requests an unlock twice: first with
 * a callback that ignores the result, then with one that opens the conversation.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.view.View;

class ThreadKeyguardListener implements View.OnClickListener {

   final PopupActivity activity;
   
   ThreadKeyguardListener(PopupActivity a) {
      activity = a;
   }

   @Override
   public void onClick(View view) {
      PopupPowerHelper.requestUnlock(new ThreadNoOpCallback(this));
      
      PopupPowerHelper.requestUnlock(new ThreadComposeCallback(this));
   }
}
