/*
 * Shows one folder of a file source as a list, opens subfolders by asking the activity for a new
 * fragment, and downloads files to view them or return them as an attachment. The folder chain is
 * kept in pathIds and pathNames, which are taken from the activity. loadFiles starts a
 * DirectoryLoadTask that reads the last path id and fills fileItems and fileIds. A timeout
 * runnable abandons the load if it is still running after 6.5 seconds. DownloadHandler,
 * FilesCancelListener and ViewerResultHandler all hold this fragment and use its package fields.
 * onActivityCreated must run before any load, because it sets the activity, context, file source
 * and dialogs those helpers rely on.
 */
package com.ixrotix.app.files;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrotix.app.files.ext.box.BoxFileController;

import ixrotix.app.FileViewerHandler;
import ixrotix.file.api.FileItem;
import ixrotix.file.api.FileController;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.MimeTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class FilesListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * Gates the extra logging in DownloadHandler's completion case; false turns it off.
     */
    final static Boolean DEBUG_LOG = false;

    public ProgressDialog loadingDialog;
    ProgressDialog downloadDialog;
    FileController fileSource;
    FilesListActivity activity;
    /**
     * fileItems and fileIds are read in parallel by list position. pathIds and pathNames hold the
     * folder chain from the root, one entry per level, with the ids stored as strings.
     */
    ArrayList fileItems = new ArrayList();
    ArrayList fileIds = new ArrayList();
    ArrayList pathIds = new ArrayList();
    ArrayList pathNames = new ArrayList();
    /**
     * These helpers are built during field initialization with this fragment, so they exist before
     * onActivityCreated but rely on fields it sets later.
     */
    DialogInterface.OnCancelListener cancelListener = new FilesCancelListener(this);
    FileViewerHandler viewerHandler = new ViewerResultHandler(this);
    Handler downloadHandler = new DownloadHandler(this);
    DirectoryLoadTask loadTask;
    RelativeLayout emptyView;

    private String rootPath;
    String currentPath;
    /**
     * Set to true when a load starts, cleared by a failed load or by the timeout, and read when
     * the load finishes.
     */
    boolean loadSucceeded = true;
    Runnable timeoutCheck;
    Handler timeoutHandler;
    /**
     * Forces a reload on the next onActivityCreated even when the list already has rows.
     */
    private boolean reloadPending = false;
    Context context;

    public static FilesListFragment newInstance(){
        return new FilesListFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any running load when the fragment pauses, so the task and loading dialog don't
        // carry on behind it.
        stopLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fileListLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("ETPFilesListFragment", "onActivityCreated");

        // The host must be a FilesListActivity, or this cast throws.
        activity = (FilesListActivity)getActivity();

        context = activity.getApplicationContext();

        pathIds = activity.getFolderIds();

        pathNames = activity.getFolderNames();

        getListView().setOnItemClickListener(this);

        // Saved state takes priority over the launch arguments. One of them must be non-null,
        // because "current_path" is read from it below without a check.
        Bundle savedData = savedInstanceState;

        if (savedInstanceState == null) {
            savedData = getArguments();
        }

        fileSource = new BoxFileController(activity, activity.getToken());

        currentPath = savedData.getString("current_path");
        rootPath = "/";

        loadingDialog = new ProgressDialog(activity);

        downloadDialog = new ProgressDialog(activity);
        downloadDialog.setOnCancelListener(cancelListener);

        // Loads only when the list is empty or a reload was requested. Otherwise the existing rows
        // stay, and only the title mode and path are pushed back to the activity.
        if(getListView().getCount() == 0 || reloadPending) {
            reloadPending = false;
            loadFiles();
        } else {
            activity.showCustomTitle = isAtRoot();

            try {
                Long.parseLong((String) pathIds.get(pathIds.size()-1));
            } catch (NumberFormatException nfe) {
                Log.e("ETPFilesListFragment", "Number format exception");
            }

            activity.currentPath = currentPath;
            activity.updateActionBar();
        }
    }

    /**
     * This will handle both click on file item and folder item.
     */
    @Override
    public void onItemClick(AdapterView l, View view, int position, long id) {
        Log.d("ETPFilesListFragment", "Position: " + position);

        FilesListItem fileListItem  = (FilesListItem) view;
        FileItem file = fileListItem.getItem();

        // A folder's display path joins its path and name: "/" and "Docs" give "/Docs", while
        // "/Docs" and "Work" give "/Docs/Work".
        if (file.isFolder()) {

            String path;

            if (file.getPath().equals("/")) {
                path = file.getPath() + file.getName();
            } else {
                path = file.getPath() + "/" + file.getName();
            }

            Bundle args = new Bundle();

            long folderId = -1;

            try {
                Log.d("ETPFilesListFragment", "Folder id: " + (String) fileIds.get(position));

                // The folder id comes from fileIds at the clicked position. An unparsable id ends
                // the click with no navigation.
                folderId = Long.parseLong((String) fileIds.get(position));
            } catch (NumberFormatException nfe) {
                Log.e("ETPFilesListFragment", "Number format exception");
                return;
            }

            args.putString("current_path", path);
            args.putLong("folder_id", folderId);

            // Pushes the id only if it isn't already the last entry, so the same level isn't added
            // twice. The new fragment's load then reads this id as the folder to open.
            if (!Long.toString(folderId).equals(pathIds.get(pathIds.size()-1))) pathIds.add(Long.toString(folderId));

            activity.showFragment(args);
        } else {
            // In folder-picking mode, files can't be chosen.
            if (activity.isPickingFolder) {
                Toast.makeText(context, context.getResources().getString(AppResources.msgOnlyFoldersAllowed), Toast.LENGTH_LONG).show();

                return;
            }

            // A download needs external storage to be mounted; otherwise only a toast is shown.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String type = file.getMimeType();

                AnalyticsTracker.trackFileOpen(activity, type);

                PackageManager manager = activity.getPackageManager();

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setType(type);

                List<ResolveInfo> resolveInfo = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);

                // getExtensionFromMimeType returns null for unknown types, so the empty string
                // lets the "wav" comparison below run.
                if (extension == null) {
                    extension = "";
                }

                // A file may be opened only if at least one check passes: MP3 audio, any image
                // type, HTML, at least one activity that handles ACTION_VIEW for the type, or a
                // wav extension. These checks are skipped when picking an attachment, because the
                // file is then returned rather than opened.
                if (!(type.equals("audio/mpeg") || type.startsWith("image/") || MimeTypeUtil.isHtmlMimeType(type) || resolveInfo.size() > 0 || extension.equals("wav")) && !activity.isPickingAttachment) {
                    showOpenError();

                    return;
                }

                String[] fileNames = new String[]{file.getName()};

                try {
                    // downloadFiles takes parallel arrays and lists, and here each holds a single
                    // entry for the clicked file.
                    ArrayList folderIds = new ArrayList();

                    folderIds.add(fileIds.get(position));

                    FileItem[] files = new FileItem[]{file};

                    fileSource.downloadFiles(fileNames, files, folderIds, downloadHandler);
                } catch (Exception e) {
                    showOpenError();
                    Log.e("ETPFilesListFragment", e.toString());
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, context.getResources().getString(AppResources.msgStorageNotMounted), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showOpenError() {
        Toast.makeText(context, context.getResources().getString(AppResources.msgCannotOpenFile), Toast.LENGTH_LONG).show();
    }

    final boolean isAtRoot(){
        // True when either path is null; otherwise true only when currentPath equals rootPath,
        // which is "/".
        return !(currentPath != null && rootPath != null) || currentPath.equals(rootPath);
    }

    public void loadFiles() {
        // Any previous task is cancelled and dropped. After cancel(true), AsyncTask skips
        // onPostExecute for that task, but its background step may still run to its end.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        try {
            loadTask = new DirectoryLoadTask(this);
            loadTask.execute();
        } catch (Exception e) {
            Log.d("ETPFilesListFragment", "no connection");
            stopLoading();
            activity.showBottomBar();
        }

        // Gives up on the load if it is still running after the delay.
        if(timeoutHandler != null && timeoutCheck != null)
            timeoutHandler.removeCallbacks(timeoutCheck);
        // The new check fires 6500 ms later and acts only if a task is still RUNNING.
        // DirectoryLoadTask removes it when the load finishes.
        timeoutCheck = new LoadTimeoutRunnable(this);
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(timeoutCheck, 6500L);
    }

    public void stopLoading() {
        // With no task running, this only dismisses the loading dialog.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadingDialog.dismiss();
    }

    /**
     * Maps a file type id to the icon shown in the list.
     */
    final int getIconForType(int fileTypeId) {
        // Type ids not listed fall through and return 0. The ids -1, 8, 9 and 10 all map to the
        // default file icon.
        int iconId = 0;

        switch(fileTypeId) {
            case -1:
                iconId = DrawableIds.defaultFileIcon;
                break;
            case 0:
                iconId = DrawableIds.folderIcon;
                break;
            case 1:
                iconId = DrawableIds.textFileIcon;
                break;
            case 2:
                iconId = DrawableIds.imageFileIcon;
                break;
            case 3:
                iconId = DrawableIds.audioFileIcon;
                break;
            case 4:
                iconId = DrawableIds.videoFileIcon;
                break;
            case 5:
                iconId = DrawableIds.zipFileIcon;
                break;
            case 6:
                iconId = DrawableIds.pdfFileIcon;
                break;
            case 7:
                iconId = DrawableIds.apkFileIcon;
                break;
            case 8:
                iconId = DrawableIds.defaultFileIcon;
                break;
            case 9:
                iconId = DrawableIds.defaultFileIcon;
                break;
            case 10:
                iconId = DrawableIds.defaultFileIcon;
                break;
            case 11:
                iconId = DrawableIds.spreadsheetIcon;
                break;
            case 12:
                iconId = DrawableIds.presentationIcon;
                break;
            case 13:
                iconId = DrawableIds.wordFileIcon;
                break;
        }

        return iconId;
    }


    /**
     * Returns the field itself, so a caller that changes the list changes this fragment's path.
     */
    public ArrayList getPathIds() {
        return pathIds;
    }
}
