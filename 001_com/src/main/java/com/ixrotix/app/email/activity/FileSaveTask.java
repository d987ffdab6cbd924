package com.ixrotix.app.email.activity;

import android.app.Activity;
import android.media.MediaScannerConnection;

import java.io.File;

/** A saved attachment is handed to the media scanner, so galleries and file lists see it. */
class FileSaveTask {
    final Activity activity;
    final File file;
    final ThumbnailUpdater thumbnailUpdater;

    FileSaveTask(Activity activity, File file, ThumbnailUpdater thumbnailUpdater) {
        this.activity = activity;
        this.file = file;
        this.thumbnailUpdater = thumbnailUpdater;
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
    }
}
