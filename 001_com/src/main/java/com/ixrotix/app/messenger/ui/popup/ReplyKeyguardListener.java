/*
 * Handles the Reply button by asking PopupPowerHelper for an unlock twice: first with a callback
 * that ignores the result, then with one that opens the compose screen.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.view.View;

class ReplyKeyguardListener implements View.OnClickListener {

   final PopupActivity activity;

   ReplyKeyguardListener(PopupActivity a) {
      activity = a;
   }

   @Override
   public void onClick(View view) {
      PopupPowerHelper.requestUnlock(new ReplyNoOpCallback(this));

      PopupPowerHelper.requestUnlock(new ReplyComposeCallback(this));
   }
}
