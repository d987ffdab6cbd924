/*
 * Queries a live folder's contents off the main thread, then hands the resulting cursor to the
 * folder wrapped in a new LiveFolderAdapter. The task holds the folder only through a weak
 * reference. If the folder is collected before the query, no query runs. If it is collected before
 * binding, the cursor is closed.
 */
package com.ixrotix.app.launcher;

import android.database.Cursor;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

class LiveFolderLoadTask extends AsyncTask {
    private ShortcutItemInfo item;
    private final WeakReference<LiveFolder> mLiveFolder;

    LiveFolderLoadTask(LiveFolder liveFolder) {
        this.mLiveFolder = new WeakReference(liveFolder);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return queryCursor((ShortcutItemInfo[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        bindCursor((Cursor) obj);
    }

    @Override
    protected void onCancelled(Object obj) {
        bindCursor((Cursor) obj);
    }

    protected Cursor queryCursor(ShortcutItemInfo... shortcutItemInfoArr) {
        LiveFolder liveFolder = (LiveFolder) this.mLiveFolder.get();
        Cursor contentResolver = null;
        if (liveFolder != null) {
            // Only the first argument is used, and it is kept for bindCursor, so the task expects
            // to be executed with one item.
            this.item = shortcutItemInfoArr[0];
            contentResolver = LiveFolderAdapter.query(liveFolder.launcher, this.item);
        }
        return contentResolver;
    }

    /**
     * Every non-null cursor is either handed to a new adapter or closed here, and this includes
     * the cancelled path.
     */
    protected void bindCursor(Cursor cursor) {
        if (!isCancelled()) {
            if (cursor != null) {
                LiveFolder liveFolder = (LiveFolder) this.mLiveFolder.get();
                if (liveFolder != null) {
                    liveFolder.setAdapter(new LiveFolderAdapter(liveFolder.launcher, this.item, cursor));
                } else {
                    cursor.close();
                }
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
