/*
 * Thread that runs the apps list activity's loadApps off the main thread, then dismisses the
 * progress dialog that onCreate showed.
 */
package com.ixrotix.app.settings;

import android.app.ProgressDialog;

class LoadAppsThread extends Thread
{
    final ProgressDialog dialog;
    final AppsListPrefActivity activity;

    LoadAppsThread(AppsListPrefActivity activity, ProgressDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        activity.loadApps();
        dialog.dismiss();
    }
}
