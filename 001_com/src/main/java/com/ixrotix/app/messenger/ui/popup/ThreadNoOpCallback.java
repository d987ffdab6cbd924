/*
 * Unlock callback that takes no action on either outcome; onLocked just calls the empty
 * onUnlocked.
 */
package com.ixrotix.app.messenger.ui.popup;

class ThreadNoOpCallback implements KeyguardCallback {
   final ThreadKeyguardListener listener;
   
   ThreadNoOpCallback(ThreadKeyguardListener l) { listener = l; }
   
   @Override
   public void onUnlocked() {}
   
   @Override
   public void onLocked() {
      onUnlocked();
   }
}
