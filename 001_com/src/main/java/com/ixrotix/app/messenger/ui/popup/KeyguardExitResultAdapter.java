/*
 * Passes the platform's keyguard-exit result on to a KeyguardCallback. It first releases
 * PopupPowerHelper's hold and logs the outcome, then calls onUnlocked on success or onLocked on
 * failure.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.app.KeyguardManager;

import ixrotix.util.EtpLog;

final class KeyguardExitResultAdapter implements KeyguardManager.OnKeyguardExitResult {
   final KeyguardCallback callback;
   KeyguardExitResultAdapter(KeyguardCallback cb) { callback = cb; }
   @Override
   public void onKeyguardExitResult(boolean success) {
      PopupPowerHelper.release();
      
      if (success) {
         EtpLog.verbose(PopupPowerHelper.TAG, "--Keyguard exited securely");
         callback.onUnlocked();
      } else {
         EtpLog.verbose(PopupPowerHelper.TAG, "--Keyguard exit failed");
         callback.onLocked();
      }
   }
}
