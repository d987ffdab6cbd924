/*
 * Delivers widget updates and third-party notification changes to an EtpAsyncService running in
 * another package, each on a new thread so the caller never waits for binding. getService binds on
 * first use and blocks on the shared lock until AsyncServiceHelperConnection stores the proxy and
 * signals. The proxy then stays cached in a static field until a disconnection clears it. Widget
 * updates get one retry on a fresh thread when no proxy comes back, while notification changes get
 * none.
 */
package com.ixrotix.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;
import android.widget.RemoteViews;

import ixrotix.divide.DivideUtils;

public class AsyncServiceHelper {

    static IEtpAsyncService service;
    static WaitNotifyLock lock;
    private static ServiceConnection connection = new AsyncServiceHelperConnection();

    public AsyncServiceHelper() {
    }

    /**
     * Synchronized, so only one thread binds at a time and the others wait for the cached proxy.
     * It blocks, so it is called only from the worker threads here: connection callbacks arrive on
     * the main thread, and waiting there would keep the signal from ever coming.
     */
    static synchronized IEtpAsyncService getService(Context context) {
        if (service != null) {
            Log.i("EtpAsyncServiceHelper", "sService != null");
        } else {
            Log.i("EtpAsyncServiceHelper", "sService == null");
            Intent intent = new Intent();
            String asyncServicePkg = DivideUtils.findEtpPackageName(context);
            intent.setClassName(asyncServicePkg, "com.ixrotix.service.EtpAsyncService");
            // With BIND_AUTO_CREATE the service is started if it is not already running.
            boolean bindResult = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                Log.i("EtpAsyncServiceHelper", "can bind");
            } else {
                Log.i("EtpAsyncServiceHelper", "can not bind");
            }
            // Blocks until the connection callback has set the service
            lock.await();
        }
        return service;
    }

    /**
     * The retry path passes allowRetry false, which caps each update at two attempts.
     */
    static void startUpdateAppWidgetById(Context context, int appWidgetId, RemoteViews views, boolean allowRetry) {
        UpdateAppWidgetByIdThread thread = new UpdateAppWidgetByIdThread(context, appWidgetId, views, allowRetry);
        thread.start();
    }

    public static void updateAppWidgetById(Context context, int appWidgetId, RemoteViews views) {
        startUpdateAppWidgetById(context, appWidgetId, views, true);
    }

    static void startUpdateAppWidgetByComponent(Context context, ComponentName componentName, RemoteViews views, boolean allowRetry) {
        UpdateAppWidgetByComponentThread thread = new UpdateAppWidgetByComponentThread(context, componentName, views, allowRetry);
        thread.start();
    }

    public static void updateAppWidgetByComponent(Context context, ComponentName componentName, RemoteViews views) {
        startUpdateAppWidgetByComponent(context, componentName, views, true);
    }

    public static void notifyThirdPartyNotificationCountChanged(Context context, boolean hasNotification, Notification newNotification) {
        Log.i("EtpAsyncServiceHelper", (new StringBuilder("thirdPartyNotificationCountChanged() hasNotification: ")).append(hasNotification).append("; newNotification=").append(newNotification).toString());
        new ThirdPartyNotificationThread(context, hasNotification, newNotification).start();
    }

    static {
        lock = new WaitNotifyLock();
    }
}
