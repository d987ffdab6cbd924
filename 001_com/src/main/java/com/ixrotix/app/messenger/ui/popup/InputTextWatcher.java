/*
 * Watches the reply input. Each change counts as user interaction and refreshes the send button
 * and the character counter. While there is text, it re-applies the keyboard margins whenever the
 * reply area's height changes.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {

   final PopupActivity activity;
   InputTextWatcher(PopupActivity a) { activity = a; }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      activity.onUserInteraction();
      activity.updateSendButton();
      activity.updateCharCount(s, start, before, count);
      if(s.length() > 0) {
         int replyLayoutHeight = activity.replyLayout.getHeight();
         // lastLayoutHeight starts at 106, so margins are redone only when the measured height
         // differs, for example when the input grows from 106 to 140 pixels.
         if(replyLayoutHeight != activity.lastLayoutHeight) {
            activity.lastLayoutHeight = replyLayoutHeight;
            activity.applyKeyboardLayout();
         }
      }
   }
   
   @Override
   public void afterTextChanged(Editable s) {}
}
