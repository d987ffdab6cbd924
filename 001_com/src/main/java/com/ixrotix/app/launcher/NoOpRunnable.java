/*
 * Runnable whose run does nothing; it only holds the loader task.
 */
package com.ixrotix.app.launcher;

class NoOpRunnable implements Runnable {
    final LoaderTask loaderTask;

    NoOpRunnable(LoaderTask loaderTask) {
        this.loaderTask = loaderTask;
    }

    @Override
    public void run() {
    }
}
