/*
 * Binder side of EtpAsyncService. Each call asks EtpPermission whether the caller is trusted, and
 * otherwise only logs "access denied". Widget calls are posted to the launcher's handler along
 * with the caller's package, so the runnables can check that the widget belongs to that package;
 * they are dropped when no launcher handler exists. Notification counts go to the service together
 * with the caller's package, and incoming-call views are broadcast only when the caller is the
 * configured toast component.
 */
package com.ixrotix.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.Launcher;

import ixrotix.ServiceNames;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpPermission;

class AsyncServiceStub extends EtpAsyncServiceStub {

    final EtpAsyncService service;

    AsyncServiceStub(EtpAsyncService asyncservice) {
        super();
        service = asyncservice;
    }

    @Override
    public void updateAppWidgetById(int appWidgetId, RemoteViews views) {
        if (EtpPermission.isCallingAppTrusted(service)) {
            if (Launcher.handler != null) {
                // The package is read during the binder call, while the caller's identity is
                // known; the posted runnable runs later on the handler's thread, where that
                // identity is no longer available.
                String packageName = EtpPermission.getCallingPackageName(service);
                Launcher.handler.post(new WidgetUpdateByIdRunnable(this, appWidgetId, packageName, views));
            }
        } else {
            Log.i("EtpAsyncService", "access denied");
        }
    }

    @Override
    public void updateAppWidgetByComponent(ComponentName componentName, RemoteViews views) {
        if (EtpPermission.isCallingAppTrusted(service)) {
            if (Launcher.handler != null) {
                String packageName = EtpPermission.getCallingPackageName(service);
                Launcher.handler.post(new WidgetUpdateByComponentRunnable(this, componentName, packageName, views));
            }
        } else {
            Log.i("EtpAsyncService", "access denied");
        }
    }

    @Override
    public void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
        if (EtpPermission.isCallingAppTrusted(service)) {
            if (Launcher.handler != null) {
                String packageName = EtpPermission.getCallingPackageName(service);
                Launcher.handler.post(new WidgetDataChangedRunnable(this, appWidgetId, packageName, viewId));
            }
        } else {
            Log.i("EtpAsyncService", "access denied");
        }
    }

    @Override
    public void thirdPartyNotificationCountChanged(boolean hasNotification, Notification newNotification) {
        Log.i("EtpAsyncService", (new StringBuilder("thirdPartyNotificationCountChanged() hasNotification: ")).append(hasNotification).append(", newNotification: ").append(newNotification).toString());
        if (EtpPermission.isCallingAppTrusted(service)) {
            int callingUid = Binder.getCallingUid();
            String pkgName = null;
            PackageManager packageManager = service.getPackageManager();
            try {
                // Takes the first package registered for the calling UID; if the lookup throws
                // NameNotFoundException, null is passed on as the package name.
                pkgName = packageManager.getPackageInfo(packageManager.getPackagesForUid(callingUid)[0], 64).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            service.onThirdPartyNotificationCountChanged(pkgName, hasNotification, newNotification);
        } else {
            Log.i("EtpAsyncService", "access denied");
        }
    }

    @Override
    public void updateIncomingCallToast(RemoteViews views) {
        Log.i("EtpAsyncService", "updateIncomingCallToast");
        if (EtpPermission.isCallingAppTrusted(service)) {
            String packageName = EtpPermission.getCallingPackageName(service);
            // The calling identity is cleared so that the settings read and the broadcast run as
            // this process, and it is restored afterwards.
            long token = Binder.clearCallingIdentity();
            String config = SettingsStore.getString(service, "com.ixrotix.app.contacts.default_incoming_toast_component", "");
            // Example: a setting of "pkg.a/.Toast" forwards only calls from package pkg.a, while
            // an empty or missing setting forwards nothing.
            if (config != null && !config.equals("") && ComponentName.unflattenFromString(config).getPackageName().equals(packageName)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(ServiceNames.primaryName, "com.ixrotix.app.contacts.callinfo.RemoteViewsReceiver"));
                intent.putExtra("remote_views", views);
                service.sendBroadcast(intent);
            }
            Binder.restoreCallingIdentity(token);
        } else {
            Log.i("EtpAsyncService", "access denied");
        }
    }
}
