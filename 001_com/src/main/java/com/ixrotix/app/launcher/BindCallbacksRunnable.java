/*
 * Hands the loader task's model.loadedItems to the callbacks, but only when getCurrentCallbacks
 * still resolves the captured callbacks to a non-null object.
 */
package com.ixrotix.app.launcher;

class BindCallbacksRunnable implements Runnable {
    final LoaderTask loaderTask;
    final LauncherCallbacks callbacks;

    BindCallbacksRunnable(LoaderTask loaderTask, LauncherCallbacks launcherCallbacks) {
        this.loaderTask = loaderTask;
        this.callbacks = launcherCallbacks;
    }

    @Override
    public void run() {
        LauncherCallbacks current = this.loaderTask.getCurrentCallbacks(this.callbacks);
        if (current != null) {
            current.bindLoadedItems(this.loaderTask.model.loadedItems);
        }
    }
}
