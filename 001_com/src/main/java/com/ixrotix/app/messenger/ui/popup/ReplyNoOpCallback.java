/*
 * Unlock callback that does nothing on either outcome; onLocked simply calls the empty onUnlocked.
 */
package com.ixrotix.app.messenger.ui.popup;

class ReplyNoOpCallback implements KeyguardCallback {
   final ReplyKeyguardListener listener;

   ReplyNoOpCallback(ReplyKeyguardListener l) { listener = l; }

   @Override
   public void onUnlocked() {}

   @Override
   public void onLocked() {
      onUnlocked();
   }
}
