package com.ixrotix.app.core;

/**
 * Checks the theme package's signature for CoreApplication off the main thread.
 */
class CoreAppStarter extends Thread {
    final CoreApplication app;

    CoreAppStarter(CoreApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        CoreApplication.verifySignature(app);
    }
}
