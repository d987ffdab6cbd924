/*
 * Delivers a list of apps to updateItems on the model's handler, but only if the captured
 * callbacks are still the object held by the model's reference.
 */
package com.ixrotix.app.launcher;

import java.util.ArrayList;

class NotifyAppsAddedRunnable implements Runnable {
    final LauncherCallbacks callbacks;
    final ArrayList apps;
    final PackageChangeRunnable task;

    NotifyAppsAddedRunnable(PackageChangeRunnable packageChangeRunnable, LauncherCallbacks launcherCallbacks, ArrayList arrayList) {
        this.task = packageChangeRunnable;
        this.callbacks = launcherCallbacks;
        this.apps = arrayList;
    }

    @Override
    public void run() {
        if (this.callbacks == this.task.model.callbacks.get()) {
            this.callbacks.updateItems(this.apps);
        }
    }
}
