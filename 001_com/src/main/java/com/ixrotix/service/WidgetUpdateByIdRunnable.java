/*
 * Applies new views to one widget on the launcher's handler thread. It does so only when a widget
 * host exists and the host reports that the widget ID belongs to the calling package; otherwise
 * nothing happens.
 */
package com.ixrotix.service;

import android.widget.RemoteViews;

import com.ixrotix.app.launcher.Launcher;

class WidgetUpdateByIdRunnable implements Runnable {

    final int widgetId;
    final String packageName;
    final RemoteViews views;
    final AsyncServiceStub owner;

    WidgetUpdateByIdRunnable(AsyncServiceStub parent, int i, String pkg, RemoteViews v) {
        owner = parent;
        widgetId = i;
        packageName = pkg;
        views = v;
    }

    @Override
    public void run() {
        if (Launcher.appWidgetHost != null && Launcher.appWidgetHost.isWidgetPackageMatch(widgetId, packageName)) {
            Launcher.appWidgetHost.updateWidgetView(widgetId, views);
        }
    }
}
