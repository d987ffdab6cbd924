/*
 * Stages a lock screen can show: awaiting input, after a wrong entry, locked out.
 */
package com.ixrotix.app.core.screenlock;

public enum LockState {
    NeedToUnlock,
    NeedToUnlockWrong,
    LockedOut
}
