/*
 * Turns the three a(...) callbacks for one downloaded file into Handler messages. A result of
 * "download_ok" sends what 3 with the name, local path and size, and "download_cancelled" sends
 * what 4. Progress sends what 5 with a byte count, and an IOException sends what 6. On completion
 * it also empties the controller's tasks and tempFiles lists, which are the lists cancel() walks.
 */
package com.ixrotix.app.files.ext.box;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ixrotix.file.ProviderFile;
import ixrotix.file.api.FileItem;

import java.io.IOException;
import java.util.ArrayList;

class BoxDownloadListener implements com.box.androidlib.c.a_2 {
    final BoxFileController controller;
    final FileItem fileInfo;
    final ProviderFile localFile;
    final Handler handler;

    BoxDownloadListener (BoxFileController controller,  FileItem fileInfo,
                         ProviderFile localFile, Handler handler) {
        this.controller = controller;
        this.fileInfo = fileInfo;
        this.localFile = localFile;
        this.handler = handler;
    }

    @Override
    public void a(String result) {
        // Only the exact strings "download_ok" and "download_cancelled" send a message; any other
        // result is dropped without one.
        if (result.equals("download_ok")) {
            Log.d("BoxFileController", "Status download ok");

            // Replacing both lists means a later cancel() finds no stored task to call a() on and
            // no path to delete, so the completed file stays on disk.
            controller.tasks = new ArrayList();
            // clear the file list with cancel file
            controller.tempFiles = new ArrayList();

            Message downloadProgress = new Message();

            // download completed
            downloadProgress.what = 3;

            Bundle boxDownloadProgressData = new Bundle();
            boxDownloadProgressData.putString("fileName", fileInfo.getName());
            boxDownloadProgressData.putString("uri", localFile.getPath());
            // The long size is cast to int, so only sizes up to Integer.MAX_VALUE bytes arrive
            // unchanged.
            boxDownloadProgressData.putInt("fileSize", (int) fileInfo.getSize());

            downloadProgress.setData(boxDownloadProgressData);

            handler.sendMessage(downloadProgress);

        } else if (result.equals("download_cancelled")) {
            Log.d("BoxFileController", "Status download cancelled");

            Message messageCancelled = new Message();
            messageCancelled.what = 4;

            handler.sendMessage(messageCancelled);
        } // end if loop
    }

    @Override
    public void a(long bytRead) {
        // update download bar
        Message downloadProgress = new Message();

        // Send message to update progress from net
        downloadProgress.what = 5;

        Bundle boxDownloadProgressData = new Bundle();
        // bytRead is narrowed to int in the same way as the size above.
        boxDownloadProgressData.putInt("bytes", (int)bytRead);

        downloadProgress.setData(boxDownloadProgressData);

        handler.sendMessage(downloadProgress);
    }

    @Override
    public void a(IOException e) {
        Log.e("BoxFileController", "IO Exception");
        Message messageError = new Message();
        // BoxFileController also sends what 6 when a download path resolves outside its folder, so
        // a receiver gets the same code for both cases.
        messageError.what = 6;
        handler.sendMessage(messageError);
    }
}
