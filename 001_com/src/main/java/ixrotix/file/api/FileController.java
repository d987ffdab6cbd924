package ixrotix.file.api;

import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;

/**
 * A file source the files app browses: lists a folder, downloads files and uploads files,
 * reporting progress to the handler given; cancel stops what runs.
 */
public interface FileController {
    void downloadFiles(String[] paths, FileItem[] items, ArrayList ids, Handler... handler);

    void uploadFiles(String destinationId, Uri[] sources, String[] names, Handler... handler);

    ArrayList listFolder(String id, FileItem folder, ArrayList folderQueue, ArrayList ids, Handler... handler);

    void cancel();
}
