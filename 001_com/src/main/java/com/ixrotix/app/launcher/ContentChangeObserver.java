/*
 * Reloads the launcher model whenever the observed content changes; the Handler passed in decides
 * which thread onChange runs on.
 */
package com.ixrotix.app.launcher;

import android.database.ContentObserver;
import android.os.Handler;

class ContentChangeObserver extends ContentObserver {
    final LauncherApplication application;

    ContentChangeObserver(LauncherApplication launcherApplication, Handler handler) {
        super(handler);
        this.application = launcherApplication;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.application.model.reload(this.application, false);
    }
}
