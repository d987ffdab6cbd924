/*
 * Applies new views to a provider component on the launcher's handler thread. It does so only when
 * a widget host exists and the component's package is the package that made the binder call, so an
 * app can update only its own providers.
 */
package com.ixrotix.service;

import android.content.ComponentName;
import android.widget.RemoteViews;

import com.ixrotix.app.launcher.Launcher;

class WidgetUpdateByComponentRunnable implements Runnable {

    final ComponentName component;
    final String packageName;
    final RemoteViews views;
    final AsyncServiceStub owner;

    WidgetUpdateByComponentRunnable(AsyncServiceStub parent, ComponentName c, String pkg, RemoteViews v) {
        owner = parent;
        component = c;
        packageName = pkg;
        views = v;
    }

    @Override
    public void run() {
        if (Launcher.appWidgetHost != null && component.getPackageName().equals(packageName)) {
            Launcher.appWidgetHost.updateWidgetViews(component, views);
        }
    }
}
