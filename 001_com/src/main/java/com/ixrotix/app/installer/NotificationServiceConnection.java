/*
 * Receives the bind result for NotificationHelper: it stores the service proxy in the shared field
 * and wakes the thread blocked in obtainService.
 */
package com.ixrotix.app.installer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class NotificationServiceConnection implements ServiceConnection {
    NotificationServiceConnection() {
    }

    public void onServiceConnected(ComponentName className, IBinder boundService) {
        NotificationHelper.service = EtpNotificationStub.asInterface(boundService);
        NotificationHelper.waiter.signal();
    }

    public void onServiceDisconnected(ComponentName className) {
        // No signal is sent here; the next obtainService call binds again and waits.
        NotificationHelper.service = null;
    }
}
