/*
 * Posted by loadFiles with a delay. If the fragment's load task is still running when it fires, it
 * marks the load failed, stops it and shows the bottom bar.
 */
package com.ixrotix.app.files;

import android.os.AsyncTask;

class LoadTimeoutRunnable implements Runnable{
    final FilesListFragment fragment;

    LoadTimeoutRunnable(final FilesListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.loadTask != null && fragment.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            fragment.loadSucceeded = false;
            fragment.stopLoading();
            fragment.activity.showBottomBar();
        }
    }
}
