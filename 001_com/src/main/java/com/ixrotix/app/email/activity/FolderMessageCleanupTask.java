/*
 * Runs openAccountFromUri off the UI thread, then finishes the activity on the UI thread once it
 * returns.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

class FolderMessageCleanupTask extends AsyncTask<Void, Void, Void> {
    final FolderMessageList activity;

    FolderMessageCleanupTask(FolderMessageList folderMessageList) {
        super();
        activity = folderMessageList;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doCleanup(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onCleanupDone(result);
    }

    /**
     * 在后台执行的工作.
     */
    protected Void doCleanup(Void... params) {
        // openAccountFromUri runs on the background thread, so it must not touch views.
        activity.openAccountFromUri();
        return null;
    }

    /**
     * 要做的UI更新
     */
    protected void onCleanupDone(Void result) {
        // Finishes unconditionally, since the task yields no result to check. A cancelled task
        // skips this step, because AsyncTask calls onCancelled instead of onPostExecute.
        activity.finish();
    }
}
