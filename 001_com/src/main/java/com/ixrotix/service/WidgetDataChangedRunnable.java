/*
 * Runs on the launcher's handler thread and tells the widget host that a widget's view data
 * changed. It does so only when a host exists and the widget ID belongs to the calling package;
 * otherwise the request is dropped.
 */
package com.ixrotix.service;

import com.ixrotix.app.launcher.Launcher;

class WidgetDataChangedRunnable implements Runnable {

    final int widgetId;
    final String packageName;
    final int viewId;
    final AsyncServiceStub owner;

    WidgetDataChangedRunnable(AsyncServiceStub asyncservicestub, int i, String s, int j) {
        owner = asyncservicestub;
        widgetId = i;
        packageName = s;
        viewId = j;
    }

    @Override
    public void run() {
        if (Launcher.appWidgetHost != null && Launcher.appWidgetHost.isWidgetPackageMatch(widgetId, packageName)) {
            Launcher.appWidgetHost.notifyViewDataChanged(widgetId, viewId);
        }
    }
}
