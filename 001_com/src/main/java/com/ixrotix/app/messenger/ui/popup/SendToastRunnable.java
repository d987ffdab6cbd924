/*
 * Shows a short message-sent toast on the main thread. It uses the application context because the
 * popup has usually finished by the time this runs.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.widget.Toast;

import com.ixrotix.app.messenger.StringIds;

class SendToastRunnable implements Runnable {
   final SendMessageThread thread;
   SendToastRunnable(SendMessageThread t) { thread = t; }
   public void run() {
      Toast toast = Toast.makeText(thread.activity.getApplication(), StringIds.messageSent, Toast.LENGTH_SHORT);
      toast.show();
   }
};
