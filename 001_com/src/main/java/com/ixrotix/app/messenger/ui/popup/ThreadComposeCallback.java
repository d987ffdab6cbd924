/*
 * Unlock result for a click on the message text. After an unlock it opens the compose screen for
 * the threadId bound at that moment, cancels the relock and closes the popup; a failure does
 * nothing.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.content.Intent;

import com.ixrotix.app.messenger.AnimIds;
import com.ixrotix.app.messenger.ui.ComposeMessageActivity;

class ThreadComposeCallback implements KeyguardCallback {
   final ThreadKeyguardListener listener;
   
   ThreadComposeCallback(ThreadKeyguardListener l) { listener = l; }
   
   @Override
   public void onUnlocked() {
      Intent intent = ComposeMessageActivity.createIntent(listener.activity.getApplicationContext(), listener.activity.threadId);
      listener.activity.startActivity(intent);
      listener.activity.overridePendingTransition(AnimIds.enter, AnimIds.exit);
      // The relock is cancelled because the user has moved on into the full conversation.
      PopupRelockReceiver.cancelRelock(listener.activity.getApplicationContext());
      listener.activity.finish();
   }

   @Override
   public void onLocked() {}

}
