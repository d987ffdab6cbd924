/*
 * Worker thread that forwards a third-party notification change to the async service. getService
 * may block until binding completes, which is why this runs off the caller's thread, and the
 * application context is used for binding. A null service drops the change without any retry, and
 * a RemoteException is only printed.
 */
package com.ixrotix.service;

import android.app.Notification;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

class ThirdPartyNotificationThread extends Thread {

    private final Context context;
    private final boolean hasNotification;
    private final Notification notification;

    ThirdPartyNotificationThread(Context context, boolean hasNotification, Notification notification) {
        super();
        this.context = context;
        this.hasNotification = hasNotification;
        this.notification = notification;
    }

    @Override
    public void run() {
        Log.i("EtpAsyncServiceHelper", "before getService (notification)");
        IEtpAsyncService service = AsyncServiceHelper.getService(context.getApplicationContext());
        Log.i("EtpAsyncServiceHelper", "after getService (notification)");
        try {
            if (service != null) {
                service.thirdPartyNotificationCountChanged(hasNotification, notification);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
