/*
 * Passes its app list and the permanent flag to bindItemsFiltered, but only while the captured
 * callbacks still match the model's current reference. PackageChangeRunnable posts it with the
 * drained removedApps list, and permanent is false only for op 4.
 */
package com.ixrotix.app.launcher;

import java.util.ArrayList;

class NotifyAppsUpdatedRunnable implements Runnable {
    final boolean permanent;
    final LauncherCallbacks callbacks;
    final ArrayList apps;
    final PackageChangeRunnable task;

    NotifyAppsUpdatedRunnable(PackageChangeRunnable packageChangeRunnable, LauncherCallbacks launcherCallbacks, ArrayList arrayList, boolean z) {
        this.task = packageChangeRunnable;
        this.callbacks = launcherCallbacks;
        this.apps = arrayList;
        this.permanent = z;
    }

    @Override
    public void run() {
        if (this.callbacks == this.task.model.callbacks.get()) {
            this.callbacks.bindItemsFiltered(this.apps, this.permanent);
        }
    }
}
