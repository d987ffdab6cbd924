/*
 * Binds one app widget item through the callbacks that the loader task's getCurrentCallbacks
 * returns for the captured ones, and skips the bind when that result is null.
 */
package com.ixrotix.app.launcher;

class NotifyItemRunnable implements Runnable {
    final LoaderTask loaderTask;
    final LauncherCallbacks callbacks;
    final AppWidgetItem item;

    NotifyItemRunnable(LoaderTask loaderTask, LauncherCallbacks launcherCallbacks, AppWidgetItem appWidgetItem) {
        this.loaderTask = loaderTask;
        this.callbacks = launcherCallbacks;
        this.item = appWidgetItem;
    }

    @Override
    public void run() {
        LauncherCallbacks current = this.loaderTask.getCurrentCallbacks(this.callbacks);
        if (current != null) {
            current.bindAppWidget(this.item);
        }
    }
}
