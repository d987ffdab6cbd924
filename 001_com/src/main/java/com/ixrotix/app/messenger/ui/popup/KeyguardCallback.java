/*
 * Result of an unlock request: onUnlocked when the keyguard was exited, onLocked when the exit
 * failed.
 */
package com.ixrotix.app.messenger.ui.popup;

public interface KeyguardCallback {
   void onUnlocked();
   void onLocked();
}
