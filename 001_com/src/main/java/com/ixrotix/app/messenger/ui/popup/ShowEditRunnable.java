/*
 * Opens the reply area. It swaps the placeholder for the reply layout, enters editing mode so that
 * canSend can pass, focuses the input, forces the soft keyboard open and shifts the margins for
 * the keyboard.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ShowEditRunnable implements Runnable {
   final EditClickListener listener;
   ShowEditRunnable(EditClickListener l) { listener = l; }

   @Override
   public void run() {
      listener.activity.replyLayout.setVisibility(View.VISIBLE);
      listener.activity.placeholderView.setVisibility(View.GONE);
      listener.activity.editing = true;
      listener.activity.replyInput.requestFocus();
      
      InputMethodManager imm = 
            (InputMethodManager)listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(listener.activity.replyInput, InputMethodManager.SHOW_FORCED);
      listener.activity.applyKeyboardLayout();
      // Cancelling the relock stops the device from relocking while the user types;
      // CancelClickListener schedules it again.
      PopupRelockReceiver.cancelRelock(listener.activity.getApplicationContext());
   }
}
