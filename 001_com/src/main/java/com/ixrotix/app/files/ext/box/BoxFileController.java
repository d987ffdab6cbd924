/*
 * Implements the FileController operations for Box with one stored account token. Downloads go
 * into an ETP_BOX folder on external storage, and uploads read from content or file URIs. Listings
 * turn one folder level into FileItem entries plus a parallel list of ids, and cancel() stops
 * pending work. Each object returned by a library download or upload call is kept in tasks, and
 * each download destination in tempFiles. The listener classes report through the caller's first
 * Handler, so callers see results only as Handler messages keyed by their what codes, or as the
 * returned list.
 */
package com.ixrotix.app.files.ext.box;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ixrotix.file.ProviderFile;
import ixrotix.file.api.FileController;
import ixrotix.file.api.FileItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BoxFileController implements FileController {

    private Context context;

    /**
     * The token is passed unchanged to every library call and is not checked here.
     */
    private String token;

    /**
     * Holds the object returned by each download or upload call; cancel() calls a() on each entry,
     * then replaces the list. It is package-private so BoxDownloadListener can reset it.
     */
    ArrayList tasks = new ArrayList();
    /**
     * Holds every download destination queued in the current batch, folders included, so cancel()
     * can delete them.
     */
    ArrayList tempFiles = new ArrayList();

    private static final String TAG = "BoxFileController";

    // Constructor
    public BoxFileController(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    @Override
    public void downloadFiles(String[] mEntryFilePathList,
                              FileItem[] mEntryFileDetailList,
                              ArrayList mEntryId, Handler... handler) {
        // Empty inputs or no Handler return at once without any message, since there may be no
        // handler to report to.
        if (mEntryFilePathList.length == 0 || mEntryFileDetailList.length == 0 ||
                handler.length == 0) {
            Log.d(TAG, "No file path, divide file info, handler, id or token...");
            return;
        }

        // The three inputs are parallel: index i of the path array, the detail array and mEntryId
        // describe one entry, so a length mismatch stops the batch before anything is queued.
        if (mEntryFilePathList.length != mEntryFileDetailList.length || mEntryFilePathList.length != mEntryId.size()) {
            Log.d(TAG, "Size of file path and divide file info is not the same!");
            return;
        }

        try {
            // Only the first Handler is used; any further ones are ignored.
            Handler selectedHandler = handler[0];
            for (int i = 0; i < mEntryFilePathList.length; i++) {

                File externalDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                // Example: with external storage at /storage/emulated/0 and entry path docs/a.txt,
                // downloadTo is /storage/emulated/0/ETP_BOX/ and the destination is
                // /storage/emulated/0/ETP_BOX/docs/a.txt.
                final String downloadTo = externalDir.getPath() + "/" + "ETP_BOX" + "/";

                ProviderFile destinationPath = new ProviderFile(downloadTo + mEntryFilePathList[i]);

                // An entry path such as ../x resolves outside ETP_BOX; that entry gets what 6 and
                // is skipped, while the rest of the batch continues.
                if (!isInsideFolder(new File(downloadTo), new File(destinationPath.getPath()))) {
                    Log.e(TAG, "Download path outside of download folder");
                    Message errorMsg = new Message();
                    errorMsg.what = 6;
                    selectedHandler.sendMessage(errorMsg);
                    continue;
                }

                // The destination is added to tempFiles before the folder test below, so folder
                // entries are listed for deletion by cancel() too.
                FileItem providerEntry = mEntryFileDetailList[i];

                // Save the file temp file in case of cancel
                tempFiles.add(destinationPath);

                // Folders start no task and send no message; only files get a what 2 start message
                // and a stored task.
                if (!mEntryFileDetailList[i].isFolder()) {

                    final com.box.androidlib.a_2 BoxFactory = com.box.androidlib.a_2.a("YOUR_BOX_API_KEY");

                    Message msg =  new Message();
                    // file download start
                    msg.what = 2;
                    Bundle boxDownloadStart = new Bundle();
                    boxDownloadStart.putString("fileName", mEntryFileDetailList[i].getName());
                    boxDownloadStart.putInt("fileSize", (int)mEntryFileDetailList[i].getSize());
                    msg.setData(boxDownloadStart);
                    selectedHandler.sendMessage(msg);

                    // Each mEntryId item must be a String. A NumberFormatException from the parse
                    // jumps to the catch outside the loop and ends the batch, while tasks already
                    // stored are left as they are.
                    com.box.androidlib.e.d boxTask = BoxFactory.a(token, Long.parseLong((String) mEntryId.get(i)),
                            destinationPath, null, new BoxDownloadListener(this, providerEntry, destinationPath, selectedHandler));

                    tasks.add(boxTask);
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG,"Number format exception");
        }
    } // end Java download file method DownloadFiles()

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. Example: base
     * /sd/ETP_BOX and target /sd/ETP_BOX/../x become /sd/ETP_BOX and /sd/x, so the result is
     * false. The added separator also makes /sd/ETP_BOX2/a fail instead of matching the prefix
     * /sd/ETP_BOX. If either path can't be resolved, the IOException gives false and the entry is
     * refused.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public void uploadFiles(String mDestinationId, Uri[] uriSource,
                            String[] fileName, Handler... handler) {
        // Empty or mismatched arrays, or no Handler, return without any message.
        if (uriSource.length == 0 || fileName.length == 0) return;

        if (uriSource.length != fileName.length) return;

        if (handler.length == 0) return;

        try {
            Handler selectedHandler = handler[0];

            // The destination id is parsed once for the whole batch; a non-numeric id is caught
            // below and only logged, so the handler gets nothing.
            long destination = Long.parseLong(mDestinationId);

            Log.d(TAG, "DestinationId: " + destination);

            // Unmounted external storage sends what 0 once and processes no file.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                for (int i = 0; i < uriSource.length; i++) {

                    Log.d(TAG, "URI: " + uriSource[i].toString());

                    InputStream fileInputStream;

                    try {
                        ContentResolver cr = context.getContentResolver();

                        // A missing source sends what 1 and returns, so later URIs in the array
                        // are not uploaded; tasks already stored stay in tasks.
                        fileInputStream = cr.openInputStream(uriSource[i]);
                        Log.d(TAG, "Get input stream");

                    } catch (FileNotFoundException e) {
                        Log.d(TAG, "File Not Found");
                        Message msg2 = new Message();
                        msg2.what = 1;
                        selectedHandler.sendMessage(msg2);
                        return;
                    }


                    // Get filename and size from Uri resource
                    String filename = "";
                    // -1 stands for an unknown size and is what the start message carries when no
                    // positive size is found.
                    int size = -1;

                    // A URI with no scheme sends what 12 and ends the batch, after closing the
                    // stream opened above.
                    if (uriSource[i].getScheme() == null) {
                        Log.d(TAG, "empty scheme");
                        Message msg = new Message();
                        msg.what = 12;
                        selectedHandler.sendMessage(msg);
                        if (fileInputStream != null) try { fileInputStream.close(); } catch (IOException e) { }
                        return;
                    }

                    // For file URIs the name and length come from the local File, with the length
                    // narrowed to int.
                    if (uriSource[i].getScheme().equals("file")) {
                        Log.d(TAG, "Scheme: file");
                        File file = new File(uriSource[i].getPath());
                        filename = file.getName();
                        size = (int) file.length();
                        Log.d(TAG, "Filename: " + file.getName());
                        Log.d(TAG, "Size: " + size);
                    } else if(!uriSource[i].getScheme().equals("content")) {
                        Log.d(TAG, "Upload read error");
                        Message msg = new Message();
                        msg.what = 12;
                        selectedHandler.sendMessage(msg);
                        if (fileInputStream != null) try { fileInputStream.close(); } catch (IOException e) { }
                        return;
                    } else if (uriSource[i].getScheme().equals("content")) {
                        Log.d(TAG, "Scheme: content");

                        // "title" and "_size" are looked up by name; getColumnIndex gives -1 for a
                        // column the provider does not return, and the checks below fall back in
                        // that case.
                        String[] proj = {"title", "_size"};
                        Cursor cursor = context.getContentResolver().query(uriSource[i], proj, null, null, null);

                        if (cursor != null && cursor.getCount() != 0) {
                            int filenameIndex = cursor.getColumnIndex("title");
                            int sizeIndex = cursor.getColumnIndex("_size");

                            cursor.moveToFirst();

                            // Example: a row with an empty title and _size 0 leaves filename as
                            // the URI's last path segment and size as -1.
                            if (filenameIndex > -1 && cursor.getString(filenameIndex) != null
                                    && cursor.getString(filenameIndex).length() > 0) {
                                filename = cursor.getString(filenameIndex);
                            } else {
                                filename = uriSource[i].getLastPathSegment();
                            }

                            if (sizeIndex > -1 && cursor.getInt(sizeIndex) > 0) {
                                size = cursor.getInt(sizeIndex);
                            }
                        } else {
                            filename = uriSource[i].getLastPathSegment();
                            size = -1;
                        }
                        if (cursor != null) cursor.close();

                    } // end content scheme for source

                    // A non-empty name from the caller overrides any name found above; null or ""
                    // keeps the derived one.
                    if (fileName[i] != null && !fileName[i].equals("")) filename = fileName[i];

                    Log.d(TAG, "filename: " + filename);

                    final long uploadDestinationId = destination;

                    // upload start
                    Message uploadProgress = new Message();
                    // what 7 announces each upload before its task is made, carrying the name and
                    // the size, which may be -1.
                    uploadProgress.what = 7;
                    Bundle boxUploadStart = new Bundle();
                    boxUploadStart.putString("fileName", filename);
                    boxUploadStart.putInt("fileSize", size);
                    uploadProgress.setData(boxUploadStart);

                    selectedHandler.sendMessage(uploadProgress);

                    // Begin uploading
                    final com.box.androidlib.a_2 BoxFactory = com.box.androidlib.a_2.a("YOUR_BOX_API_KEY");

                    Log.d(TAG, "Filename: " + filename);
                    Log.d(TAG, "Destination ID: " + uploadDestinationId);

                    // The listener gets the whole URI array and the index, so it can test this
                    // URI's scheme when deciding whether to report progress.
                    com.box.androidlib.e.d boxTask = BoxFactory.a(token, "upload",
                            fileInputStream, filename, uploadDestinationId, new BoxUploadListener(this, selectedHandler, uriSource, i, filename));
                    tasks.add(boxTask);
                } // end of for loop
            } else {
                Message msg3 =  new Message();
                msg3.what = 0;
                selectedHandler.sendMessage(msg3);
            }

        } catch (NumberFormatException e) {
            Log.e(TAG, "Number format exception");
        }

    } // end Java upload file method

    // Returns the folders and files under the given folder and fills mEntryId with their ids

    @Override
    public ArrayList listFolder(
            String mId,
            FileItem mEntryFolderDetail,
            ArrayList mFolderQueue,
            ArrayList mEntryId,
            Handler... handler) {
        // Null lists give null rather than an empty list, so callers must handle both.
        if (mFolderQueue == null || mEntryId == null) return null;

        ArrayList<FileItem> fileInfoList = new ArrayList();
        // mEntryId is cleared first and refilled in the same order as the returned list, folders
        // first and then files, so index i of both names the same entry; after a failure it holds
        // only the entries added so far.
        mEntryId.clear();

        try {
            long FolderId = Long.parseLong(mId);

            // Only a status of "listing_ok" fills the list; any other status returns an empty list
            // with mEntryId left empty.
            final com.box.androidlib.d.a_2 InternalFolderTree = com.box.androidlib.x.a("YOUR_BOX_API_KEY").a(token, FolderId,
                    new String[] {"onelevel"});

            if (InternalFolderTree.b().equals("listing_ok")) {

                com.box.androidlib.a.b_2 rootFolder = InternalFolderTree.a();

                // loop 1 to grab all the folders
                for (com.box.androidlib.a.b_2 folder : (List<com.box.androidlib.a.b_2>) rootFolder.i()) {
                    String providerPath = null;


                    // Example: under "/" a folder named a becomes "/a", and under "/docs" it
                    // becomes "/docs/a", so no double slash appears.
                    if (mEntryFolderDetail.getPath().equals("/")) {
                        providerPath = mEntryFolderDetail.getPath() + folder.b();

                    } else {
                        providerPath = mEntryFolderDetail.getPath() + "/" + folder.b();

                    }


                    fileInfoList.add(new FileItem
                            (mEntryFolderDetail.getContext(),
                                    providerPath,
                                    folder.f(),
                                    folder.c()*1000L,
                                    folder.d()*1000L,
                                    true,
                                    folder.g() == null ? "" : folder.g().b(),
                                    "",
                                    ""));
                    // Ids are stored as decimal strings, the form downloadFiles parses back with
                    // Long.parseLong.
                    mEntryId.add(Long.toString(folder.a()));
                }

                // loop 2 to grab the files in the folder
                for (com.box.androidlib.a.a_2 boxFile : (List<com.box.androidlib.a.a_2>) rootFolder.h()) {
                    String providerPath = null;

                    if (mEntryFolderDetail.getPath().equals("/")) {
                        providerPath = mEntryFolderDetail.getPath() + boxFile.b();
                    } else {
                        providerPath = mEntryFolderDetail.getPath() + "/" + boxFile.b();
                    }

                    fileInfoList.add(new FileItem
                            (mEntryFolderDetail.getContext(),
                                    providerPath,
                                    boxFile.e(),
                                    boxFile.c()*1000L,
                                    boxFile.d()*1000L,
                                    false,
                                    "",
                                    "",
                                    ""));
                    mEntryId.add(Long.toString(boxFile.a()));
                }
            } // end if loop

        } catch (NumberFormatException e) {
            // Errors are only logged, and the entries added before the failure are still returned
            // with mEntryId in step.
            Log.e(TAG, "Number formation exception");
        } catch (IOException e) {
            Log.d(TAG, "IO exception");
        }

        for (Object current : mEntryId) {
            Log.d(TAG, "Current: " + (String) current);
        }
        for (Object history: mFolderQueue) {
            Log.d(TAG, "History: " + (String) history);
        }

        return (fileInfoList);
    } // end function listFolder()

    /**
     * Starts the retry chain at attempt 0.
     */
    public FileItem getFolderInfo(long id) {
        return getFolderInfoRetry(id, 0);
    }

    // retries the listing up to five times, half a second apart
    public FileItem getFolderInfoRetry(long mId, int count) {
        // Calls with count 0 to 4 each make one listing request, so at most five requests are
        // made, 500 ms apart, before null is returned.
        if (count >= 5) return null;
        try {
            com.box.androidlib.d.a_2 folderInfo;

            folderInfo = com.box.androidlib.x.a("YOUR_BOX_API_KEY").a(token, mId, new String[]{"onelevel"});

            // Only "listing_ok" builds a FileItem, and its path argument is just the folder name,
            // or "" when that is null; any other status sleeps and tries again.
            if (folderInfo.b().equals("listing_ok")) {
                Log.d(TAG, "Status listing OK");
                com.box.androidlib.a.b_2 rootFolder = folderInfo.a();

                if (context == null)
                    Log.d(TAG, "context null");
                if (rootFolder == null)
                    Log.d(TAG, "Box folder null");
                if (rootFolder.e() == null)
                    Log.d(TAG, "Path is null");
                if (rootFolder.b() != null)
                    Log.d(TAG, "Folder Name: " + rootFolder.b());
                Log.d(TAG, "Size: " + rootFolder.f());

                // As in listFolder, c() and d() are scaled by 1000.
                return new FileItem(context, rootFolder.b() == null ? "" : rootFolder.b(), rootFolder.f(), rootFolder.c()*1000L, rootFolder.d()*1000L,
                        true, rootFolder.g() == null ? "" : rootFolder.g().b(), "", "");
            } else {
                try {
                    Thread.sleep(500);
                    return getFolderInfoRetry(mId, count + 1);
                } catch (InterruptedException e) {
                    // An interrupt restores the thread's flag and stops the retries, so the method
                    // returns null; an IOException also returns null at once without a retry.
                    Thread.currentThread().interrupt();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IO exception");
        }
        return null;
    }


    @Override
    public void cancel() {
        if(tasks != null) {
            Log.d(TAG, "begin to cancel...");
            for(Object t : tasks) {
                com.box.androidlib.e.d task = (com.box.androidlib.e.d) t;
                task.a(); // will cancel task
            }
            // delete all the file when user cancel
            if(tempFiles != null) {
                // File.delete's boolean result is ignored, so a path that could not be removed
                // leaves no trace in the log.
                for(Object t : tempFiles) {
                    File file = (File) t;
                    file.delete();
                    tempFiles = new ArrayList();
                }
            }
            Log.d(TAG, "cancelled");
        }
        // tasks is reset after every cancel, so the next batch starts with an empty list and
        // earlier tasks are not revisited.
        tasks = new ArrayList();
    }

} // end BoxFileController class
