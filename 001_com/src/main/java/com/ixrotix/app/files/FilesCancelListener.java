/*
 * Asks the fragment's file source to cancel its current work when a dialog using this listener is
 * cancelled; nothing happens if no file source exists yet.
 */
package com.ixrotix.app.files;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Cancels the running file operation when the download dialog is cancelled.
 */
class FilesCancelListener implements DialogInterface.OnCancelListener {
    final FilesListFragment fragment;

    FilesCancelListener(final FilesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (fragment.fileSource != null) {
            Log.d("ETPFilesListFragment", "Cancelling...");
            fragment.fileSource.cancel();
        }
    }
}
