/*
 * Posts and cancels notifications through a notification service bound in the active theme's
 * package, on a background thread. Callers enqueue tasks, and enqueue starts one dispatcher thread
 * if none is running. That thread drains the queue and calls obtainService for each task.
 * obtainService binds on first use and waits on the shared ServiceWaiter until
 * NotificationServiceConnection stores the binder in service and signals. The theme package name
 * is cached once found.
 */
package com.ixrotix.app.installer;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import ixrotix.util.ThemeResources;

import java.util.LinkedList;

public class NotificationHelper {
    /**
     * Set and cleared by NotificationServiceConnection; null until the first bind completes and
     * after a disconnect, so the next task binds again.
     */
    static IEtpNotificationService service;
    static ServiceWaiter waiter = new ServiceWaiter();
    private static ServiceConnection connection = new NotificationServiceConnection();
    static LinkedList queue = new LinkedList<>();
    static Object queueLock = new Object();
    /**
     * The running NotificationThread, or null when there is none; read and written only under
     * queueLock.
     */
    static Thread dispatcher = null;

    private static String themePackage = null;

    public static Context createThemeContext(Context context) {
        Context result = null;
        String tp = getThemePackage(context);
        if (tp != null) {
            try {
                // Flag 2 is Context.CONTEXT_IGNORE_SECURITY; a failure is printed and null is
                // returned, the same result as when no theme is active.
                result = context.createPackageContext(tp, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getThemePackage(Context context) {
        // Only a non-null name is cached, so while no theme is active each call checks again.
        if (themePackage != null) {
            return themePackage;
        }
        if (ThemeResources.isThemeActive(context)) {
            themePackage = ThemeResources.getThemePackageName(context);
            return themePackage;
        }
        return null;
    }

    // Binds to the theme's notification service and blocks until it is connected.
    static synchronized IEtpNotificationService obtainService(Context context) {
        IEtpNotificationService returnService = null;
        if (service != null) {
            returnService = service;
        } else {
            Intent intent = new Intent();
            intent.setClassName(getThemePackage(context), "com.ixrotix.app.installer.EtpNotificationService");

            // The wait below blocks until onServiceConnected signals, so this must not run on the
            // main thread.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                Log.i("EtpAsyncServiceHelper", "can bind");
            } else {
                Log.i("EtpAsyncServiceHelper", "can not bind");
            }
            waiter.awaitSignal();
            returnService = service;
        }
        return returnService;
    }

    public static void postNotification(Context context, String tag, int id, Notification notification) {
        enqueue(new NotificationTask(context, notification, id, tag, true));
    }

    public static void cancelNotification(Context context, String tag, int id) {
        enqueue(new NotificationTask(context, null, id, tag, false));
    }

    private static void enqueue(NotificationTask task) {
        synchronized (queue) {
            queue.add(task);
        }

        synchronized (queueLock) {
            if (dispatcher == null) {
                dispatcher = new NotificationThread();
                dispatcher.start();
            }
        }
    }
}
