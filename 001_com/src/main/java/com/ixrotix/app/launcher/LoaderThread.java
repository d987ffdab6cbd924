/*
 * Runs the loader's launchHome on a new thread, away from the thread that starts it.
 */
package com.ixrotix.app.launcher;

class LoaderThread extends Thread{
    final LauncherLoader2 loader;

    LoaderThread(LauncherLoader2 loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.launchHome();
    }

}
