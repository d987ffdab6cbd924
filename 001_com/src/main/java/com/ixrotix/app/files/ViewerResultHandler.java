/*
 * Receives the file viewer's result for an opened file and logs it. Codes 1 and 2, and any code
 * not matched below, show the viewer's error dialog on the fragment's activity, while code 0 only
 * logs.
 */
package com.ixrotix.app.files;

import android.os.Message;
import android.util.Log;

import ixrotix.app.FileViewer;
import ixrotix.app.FileViewerHandler;

class ViewerResultHandler extends FileViewerHandler {
    final FilesListFragment fragment;

    ViewerResultHandler(final FilesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                Log.d("ETPFilesListFragment", "should use designated viewer, but no viewer is found");
                FileViewer.showErrorDialog(fragment.activity, msg);
                break;
            case 2:
                Log.d("ETPFilesListFragment", "no designated viewer is found. this extension is not allowed");
                FileViewer.showErrorDialog(fragment.activity, msg);
                break;
            case 0:
                Log.d("ETPFilesListFragment", "can open");
                break;
            // Any other code is handled as a failure to open.
            default:
                Log.d("ETPFilesListFragment", "unknown error. cannot open");
                FileViewer.showErrorDialog(fragment.activity, msg);
                break;
        }
    }
}
