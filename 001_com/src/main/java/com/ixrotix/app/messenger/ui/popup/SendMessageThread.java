/*
 * Background thread that sends the reply text, passed in as number, to the activity's phone. It
 * then marks the message read and posts a message-sent toast to the main-thread handler.
 */
package com.ixrotix.app.messenger.ui.popup;

import com.ixrotix.app.messenger.data.SecureEditor;

class SendMessageThread extends Thread {
   final PopupActivity activity;
   final String number;
   SendMessageThread(PopupActivity a, String n) { 
      activity = a;
      number = n;
   }
   
   @Override
   public void run() {
      SecureEditor.send(activity.getApplication(), activity.phone, number, false);
      
      activity.markAsRead();
      activity.handler.post(new SendToastRunnable(this));
   }
}
