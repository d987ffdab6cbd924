/*
 * Returns a binder built from AsyncServiceStub around this service.
 * onThirdPartyNotificationCountChanged passes a package's notification state to
 * NotificationHandler only when EtpPermission.isCallingAppTrusted accepts the caller; otherwise it
 * just logs a denial.
 */
package com.ixrotix.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ixrotix.app.launcher.NotificationHandler;

import ixrotix.util.EtpPermission;

public class EtpAsyncService extends Service
{
    private final EtpAsyncServiceStub binder = new AsyncServiceStub(this);

    @Override
    public void onCreate()
    {
        Log.i("EtpAsyncService", "onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    final void onThirdPartyNotificationCountChanged(String packageName, boolean hasNotification, Notification newNotification)
    {
        Log.i("EtpAsyncService", "handleThirdPartyNotificationCountChanged() "
            + "packageName: " + packageName
            + "; hasNotification: " + hasNotification
            + "; newNotification: " + newNotification);

        if (EtpPermission.isCallingAppTrusted(this))
        {
            // Clearing the calling identity makes NotificationHandler run under this app's own
            // identity rather than the remote caller's. Restoring it afterwards puts the binder
            // thread back under the caller's identity.
            long identity = Binder.clearCallingIdentity();

            if (hasNotification)
                NotificationHandler.thirdPartyNotificationExist2(this, packageName, newNotification);
            else
                NotificationHandler.thirdPartyNotificationEmpty2(this, packageName);

            Binder.restoreCallingIdentity(identity);
        }
        else
        {
            Log.i("EtpAsyncService", "access denied");
        }
    }
}
