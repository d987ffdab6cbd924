/*
 * Passes its app list to addItems, but only while the captured callbacks are still the model's
 * current ones. PackageChangeRunnable posts it with the drained updatedApps list.
 */
package com.ixrotix.app.launcher;

import java.util.ArrayList;

class NotifyAppsRemovedRunnable implements Runnable {
    final LauncherCallbacks callbacks;
    final ArrayList apps;
    final PackageChangeRunnable task;

    NotifyAppsRemovedRunnable(PackageChangeRunnable packageChangeRunnable, LauncherCallbacks launcherCallbacks, ArrayList arrayList) {
        this.task = packageChangeRunnable;
        this.callbacks = launcherCallbacks;
        this.apps = arrayList;
    }

    @Override
    public void run() {
        if (this.callbacks == this.task.model.callbacks.get()) {
            this.callbacks.addItems(this.apps);
        }
    }
}
