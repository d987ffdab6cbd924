package com.ixrotix.app.messenger.ui.popup;

import android.app.KeyguardManager;

import ixrotix.util.AppLog;

final class KeyguardExitResultAdapter implements KeyguardManager.OnKeyguardExitResult {
   final KeyguardCallback callback;
   KeyguardExitResultAdapter(KeyguardCallback cb) { callback = cb; }
   @Override
   public void onKeyguardExitResult(boolean success) {
      // The power helper is released before either callback runs, whatever the result.
      PopupPowerHelper.release();
      
      if (success) {
         AppLog.verbose(PopupPowerHelper.TAG, "--Keyguard exited securely");
         callback.onUnlocked();
      } else {
         AppLog.verbose(PopupPowerHelper.TAG, "--Keyguard exit failed");
         callback.onLocked();
      }
   }
}
