/*
 * Converts the a(...) callbacks for one uploaded file into Handler messages. It sends what 8 for
 * "upload_ok" and what 9 for "upload_cancelled". Progress gives what 10 with the file name and
 * byte count. Any other status, and every exception callback, gives what 11. Each instance is tied
 * to one position in the URI array that BoxFileController.uploadFiles received.
 */
package com.ixrotix.app.files.ext.box;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class BoxUploadListener implements com.box.androidlib.c.b_2 {
    final BoxFileController controller;
    final Handler handler;
    final Uri[] uris;
    final int index;
    final String fileName;

    BoxUploadListener(BoxFileController controller, Handler handler, Uri[] uris, int index, String fileName) {
        this.controller = controller;
        this.handler = handler;
        this.uris = uris;
        this.index = index;
        this.fileName = fileName;
    }

    @Override
    public void a(com.box.androidlib.a.a_2 newInfo, String status) {
        Message message = new Message();
        // Any status other than the two known strings counts as a failure and is logged with its
        // text.
        if (status.equals("upload_ok")) {

            // upload succeeded
            message.what = 8;
            handler.sendMessage(message);

        } else if (status.equals("upload_cancelled")) {
            message.what = 9;
            handler.sendMessage(message);
        } else {
            Log.e("BoxFileController", "Status: " + status);
            message.what = 11;
            handler.sendMessage(message);
        }
    }

    @Override
    public void a(long bytesSent) {
        // status 10: upload in progress
        if (uris[index].getScheme().equals("content")) {
            Message uploadProgress = new Message();
            uploadProgress.what = 10;

            Bundle boxUploadProgressData = new Bundle();
            Log.d("BoxFileController", "FilenameProgress: " + fileName);
            boxUploadProgressData.putString("fileName", fileName);
            // bytesSent is narrowed to int, in the same way as the sizes in BoxFileController.
            boxUploadProgressData.putInt("bytes", (int)bytesSent);

            uploadProgress.setData(boxUploadProgressData);

            handler.sendMessage(uploadProgress);
        }
    }

    @Override
    public void a(IOException e) {
        // IOException, MalformedURLException and FileNotFoundException all give what 11, so
        // receivers see one failure code whatever the cause; only the logged text differs.
        Log.e("BoxFileController", e.toString());
        Message message = new Message();
        message.what = 11;
        handler.sendMessage(message);
    }


    @Override
    public void a(MalformedURLException e) {
        Log.e("BoxFileController", e.toString());
        Message message = new Message();
        message.what = 11;
        handler.sendMessage(message);
    }

    @Override
    public void a(FileNotFoundException e) {
        Log.e("BoxFileController", e.toString());
        Message message = new Message();
        message.what = 11;
        handler.sendMessage(message);
    }
}
