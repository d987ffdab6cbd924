/*
 * Applies a package change to the model's app list for each named package, with the op code
 * choosing add, update or remove. It then drains the list's displayApps, removedApps and
 * updatedApps. Each list is swapped for a new empty one, so the posted runnables own the old
 * lists. Icons of removed apps are dropped from the icon cache. The drained lists are then posted
 * to the model's handler for the current callbacks.
 */
package com.ixrotix.app.launcher;

import android.app.Application;

import java.util.ArrayList;
import java.util.Iterator;

import ixrotix.util.EtpLog;

class PackageChangeRunnable implements Runnable {
    int op;
    String[] packages;
    final LauncherModel model;

    public PackageChangeRunnable(LauncherModel launcherModel, int op, String[] packages) {
        this.model = launcherModel;
        this.op = op;
        this.packages = packages;
    }

    @Override
    public void run() {
        LauncherCallbacks launcherCallbacks;
        Application application = this.model.app;
        String[] strArr = this.packages;
        // packages must not be null; an empty array changes nothing but still drains the pending
        // lists below.
        int length = strArr.length;
        // 1 adds, 2 updates, 3 and 4 remove the given packages
        switch (this.op) {
            case 1:
                for (int i = 0; i < length; i++) {
                    this.model.appsList.addPackage(application, strArr[i]);
                }
                break;
            case 2:
                for (int i2 = 0; i2 < length; i2++) {
                    this.model.appsList.updatePackage(application, strArr[i2]);
                }
                break;
            case 3:
            case 4:
                for (int i3 = 0; i3 < length; i3++) {
                    this.model.appsList.removePackage(strArr[i3]);
                }
                break;
        }
        ArrayList arrayList = null;
        if (this.model.appsList.displayApps.size() > 0) {
            ArrayList arrayList2 = this.model.appsList.displayApps;
            // A fresh list replaces the drained one, so later changes collect separately from what
            // is being posted.
            this.model.appsList.displayApps = new ArrayList();
            arrayList = arrayList2;
        }
        ArrayList arrayList3 = null;
        if (this.model.appsList.removedApps.size() > 0) {
            arrayList3 = this.model.appsList.removedApps;
            this.model.appsList.removedApps = new ArrayList();
            Iterator it = arrayList3.iterator();
            while (it.hasNext()) {
                // Removed components lose their cached icons before the UI is told about them.
                this.model.iconCache.remove(((AppEntry) it.next()).intent.getComponent());
            }
        }
        ArrayList arrayList4 = null;
        if (this.model.appsList.updatedApps.size() > 0) {
            ArrayList arrayList5 = this.model.appsList.updatedApps;
            this.model.appsList.updatedApps = new ArrayList();
            arrayList4 = arrayList5;
        }
        if (this.model.callbacks != null) {
            launcherCallbacks = (LauncherCallbacks) this.model.callbacks.get();
        } else {
            launcherCallbacks = null;
        }
        if (this.model.callbacks == null) {
            EtpLog.warn("Launcher.Model", "mCallbacks is null");
        }
        // Returning here discards the drained lists; they are not put back for a later run.
        if (launcherCallbacks == null) {
            EtpLog.warn("Launcher.Model", "Nobody to tell about the new app.  Launcher is probably loading.");
            return;
        }
        // The posts are made in order: displayApps, then updatedApps, then removedApps, and the
        // handler runs them in that order.
        if (arrayList != null) {
            this.model.handler.post(new NotifyAppsAddedRunnable(this, launcherCallbacks, arrayList));
        }
        if (arrayList4 != null) {
            this.model.handler.post(new NotifyAppsRemovedRunnable(this, launcherCallbacks, arrayList4));
        }
        if (arrayList3 != null) {
            // Op 4 passes false as the permanent flag, and every other op passes true.
            this.model.handler.post(new NotifyAppsUpdatedRunnable(this, launcherCallbacks, arrayList3, this.op != 4));
        }
    }
}
