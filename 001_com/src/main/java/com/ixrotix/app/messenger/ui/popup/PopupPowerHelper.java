package com.ixrotix.app.messenger.ui.popup;

import android.app.KeyguardManager;
import android.content.Context;

import ixrotix.util.EtpLog;

/**
 * Keeps the keyguard out of the popup's way while it is shown: prepareForWake disables it, release
 * puts it back (the relock), and requestUnlock asks the user to leave the keyguard before the
 * popup opens the conversation.
 */
public final class PopupPowerHelper {
   public static final String TAG = "PopupPowerHelper";

   private static KeyguardManager keyguardManager = null;
   private static KeyguardManager.KeyguardLock keyguardLock = null;

   private PopupPowerHelper() {
   }

   public static synchronized void prepareForWake(Context context) {
      keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      if (keyguardLock == null) {
         EtpLog.verbose(TAG, "--Disabling keyguard");
         keyguardLock = keyguardManager.newKeyguardLock(TAG);
         keyguardLock.disableKeyguard();
      }
   }

   public static synchronized void release() {
      if (keyguardLock != null) {
         EtpLog.verbose(TAG, "--Re-enabling keyguard");
         keyguardLock.reenableKeyguard();
         keyguardLock = null;
      }
   }

   /** Without a locked keyguard the callback is told at once that the device is unlocked. */
   public static synchronized void requestUnlock(KeyguardCallback callback) {
      KeyguardExitResultAdapter adapter = new KeyguardExitResultAdapter(callback);
      if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
         adapter.onKeyguardExitResult(true);
      } else {
         keyguardManager.exitKeyguardSecurely(adapter);
      }
   }
}
