/*
 * Loads one folder's listing in the background and then shows it in the fragment. The folder to
 * load is the last id in the fragment's pathIds, and folder 0 named "/" is used when that list is
 * empty. The background step fetches the folder's info, fills in a missing path name, rebuilds
 * currentPath from pathNames and asks the file source for the items. onPreExecute marks the load
 * as succeeded and shows the loading dialog. Any exception clears that flag, and onLoadFinished
 * then shows either the list or the bottom bar.
 */
package com.ixrotix.app.files;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixrotix.app.files.ext.box.BoxFileController;

import ixrotix.file.api.FileItem;

/**
 * Opens the directory and lists its contents.
 */
class DirectoryLoadTask extends AsyncTask<Void,Void,Void> {
    /**
     * Fragment whose path lists, file source, dialogs and result fields this task reads and writes
     * directly.
     */
    final FilesListFragment fragment;

    DirectoryLoadTask(final FilesListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            long folderId;

            // Resumes from the deepest folder on the path. Ids are stored as strings, so a
            // non-numeric entry throws and ends up as a failed load below.
            if (fragment.pathIds.size() > 0) {
                folderId = Long.parseLong((String) fragment.pathIds.get(fragment.pathIds.size() - 1));
            } else {

                // Folder 0 serves as the root, and it seeds both path lists together with the name
                // "/".
                folderId = 0;

                fragment.pathIds.add(Long.toString(folderId));
                fragment.pathNames.add("/");
            }

            FileItem folderItem = ((BoxFileController)fragment.fileSource).getFolderInfo(folderId);

            // Keeps pathNames in step with pathIds: a newly pushed id has no name yet, so the
            // fetched name fills its slot. For example, ids [0, 42] and names ["/"] become names
            // ["/", "Work"] when folder 42 is named Work.
            if (fragment.pathNames.size() < fragment.pathIds.size()) fragment.pathNames.add(folderItem.getName());

            Log.d("ETPFilesListFragment", "Directory ID: " + folderId);

            String tmpPath = "/";

            // Starts at index 1 to skip the root entry, so names ["/", "A", "B"] give "/A/B/".
            for(int i = 1; i < fragment.pathNames.size(); i++) {
                Log.d("ETPFilesListFragment", "PATH: " + (String) fragment.pathNames.get(i));
                tmpPath += (String) fragment.pathNames.get(i) + "/";
            }

            fragment.currentPath = tmpPath;

            // fileIds is passed along here, and the adapter and click handler later read it by
            // list position.
            fragment.fileItems = fragment.fileSource.listFolder(Long.toString(folderId), folderItem, fragment.pathIds, fragment.fileIds, fragment.downloadHandler);

            Log.d("ETPFilesListFragment", "TMP PATH: " + tmpPath);
            Log.d("ETPFilesListFragment", "Current Path: " + fragment.currentPath);
        } catch (Exception e) {
            Log.d("ETPFilesListFragment", e.toString());
            fragment.loadSucceeded = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void nada) {
        onLoadFinished(nada);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Reset before each run, so only a failure in this run or the timeout check can clear it.
        fragment.loadSucceeded = true;

        // An already showing dialog is left as it is rather than configured and shown again.
        if (!fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.setCancelable(false);
            fragment.loadingDialog.setMessage(fragment.context.getString(AppResources.msgLoading));
            fragment.loadingDialog.setProgressStyle(3);
            fragment.loadingDialog.setProgress(0);
            fragment.loadingDialog.show();
        }
    }

    protected void onLoadFinished(Void nada) {
        // Removes the pending timeout check first, so it can't mark this finished load as failed.
        fragment.timeoutHandler.removeCallbacks(fragment.timeoutCheck);

        if (fragment.loadSucceeded) {
            // An empty listing reveals the layout's empty view instead of installing an adapter.
            if (fragment.fileItems.size() == 0) {
                fragment.emptyView = (RelativeLayout) fragment.getView().findViewById(ViewIds.emptyView);
                fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                FilesListAdapter adapter = new FilesListAdapter(fragment, fragment.activity, LayoutIds.fileItemLayout, fragment.fileItems);
                fragment.setListAdapter(adapter);

                fragment.getListView().setFastScrollEnabled(true);
            }

            // The custom title is shown only at the root path.
            fragment.activity.showCustomTitle = fragment.isAtRoot();

            fragment.activity.currentPath = fragment.currentPath;
            fragment.activity.updateActionBar();

            fragment.activity.hideBottomBar();
        } else {
            fragment.activity.showBottomBar();
        }

        fragment.loadingDialog.dismiss();

        // Clearing the reference tells loadFiles, stopLoading and the timeout check that no load
        // is running.
        fragment.loadTask = null;
    }

}
