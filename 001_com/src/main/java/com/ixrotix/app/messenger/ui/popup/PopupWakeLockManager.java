/*
 * Holds one process-wide screen wake lock that turns the screen on and keeps it bright. acquire
 * creates and takes the lock only when none is held, calling PopupPowerHelper.prepareForWake
 * before taking it and PopupRelockReceiver.scheduleRelock after. release frees and clears it, so
 * the next acquire builds a fresh lock. Both methods are static synchronized, so they serialize on
 * the class.
 */
package com.ixrotix.app.messenger.ui.popup;

import android.content.Context;
import android.os.PowerManager;

import ixrotix.util.EtpLog;

public class PopupWakeLockManager {
    /**
     * Null whenever no lock is held; acquire and release use this as the only "held" flag.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private static String TAG = "PopupWakeLockManager";

    public synchronized static void acquire(Context context) {
        // A second acquire while the lock is held only logs, so scheduleRelock runs once per held
        // lock.
        if (wakeLock != null) {
            EtpLog.info(TAG, "wake lock acquired!");
        } else {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            PopupPowerHelper.prepareForWake(context);
            // Not reference counted, so the single release call frees the lock however acquire and
            // release calls interleave.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
            PopupRelockReceiver.scheduleRelock(context);
        }
    }

    public synchronized static void release() {
        if (wakeLock != null) {
            EtpLog.info(TAG, "Wake lock now released");
            wakeLock.release();
            wakeLock = null;
        }
    }
}
