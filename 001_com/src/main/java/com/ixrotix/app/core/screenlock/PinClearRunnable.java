package com.ixrotix.app.core.screenlock;

/**
 * Clears the PIN field of a LockPinActivity (posted after a wrong entry).
 */
class PinClearRunnable implements Runnable {
    final LockPinActivity activity;

    PinClearRunnable(LockPinActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.pinEntry.setText("");
    }
}
