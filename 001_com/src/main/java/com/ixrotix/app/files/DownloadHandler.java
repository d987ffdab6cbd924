/*
 * Turns download state messages into progress dialogs, toasts and the final opening or return of
 * the file; the fragment passes this handler to the file source for listing and downloading. Each
 * msg.what code selects one case. Cases that show progress store their dialog in the fragment's
 * downloadDialog field, so later progress, completion and error messages update or dismiss that
 * same dialog. A finished file is addressed by a content URI built from the file provider's base
 * URI and the message's "uri" value. That URI is returned to the caller when an attachment is
 * being picked, and is otherwise handed to the file viewer.
 */
package com.ixrotix.app.files;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixrotix.app.files.provider.EtpFileProvider;

import ixrotix.app.FileViewer;
import ixrotix.app.ViewableFile;
import ixrotix.util.MimeTypeUtil;

class DownloadHandler extends Handler {
    /**
     * Fragment whose activity, dialog field, cancel listener and viewer handler the cases use.
     */
    final FilesListFragment fragment;

    DownloadHandler(final FilesListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Handles the download state messages, including the download progress.
     */
    @Override
    public void handleMessage(Message msg) {
        // Codes not listed below are ignored. Bundle.getInt returns 0 for a missing key, which the
        // size checks then see as an unknown size.
        switch(msg.what) {
            // Code 7 opens a preparing dialog: a horizontal bar capped at fileSize when the size
            // is positive, or a spinner when it is 0 or less.
            case 7:
                Bundle bundle = msg.getData();

                String fileName = bundle.getString("fileName");
                int fileSize = bundle.getInt("fileSize");

                fragment.downloadDialog = new ProgressDialog(fragment.activity);
                fragment.downloadDialog.setMessage(String.format(fragment.activity.getResources().getString(AppResources.msgPreparing)) + " " + fileName);

                if (fileSize > 0) {
                    fragment.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    fragment.downloadDialog.setMax(fileSize);
                }else {

                    fragment.downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }

                fragment.downloadDialog.show();

                break;
            // Code 2 replaces any showing dialog with a cancelable progress bar. Cancelling that
            // bar runs the fragment's cancel listener, which asks the file source to cancel.
            case 2:
                bundle = msg.getData();

                fileName = bundle.getString("fileName");
                fileSize = bundle.getInt("fileSize");

                if (fragment.downloadDialog != null && fragment.downloadDialog.isShowing()) {
                    fragment.downloadDialog.dismiss();
                }

                fragment.downloadDialog = new ProgressDialog(fragment.activity);
                fragment.downloadDialog.setOnCancelListener(fragment.cancelListener);
                fragment.downloadDialog.setMessage(fragment.activity.getResources().getString(AppResources.msgDownloading) + " " + fileName);
                fragment.downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                fragment.downloadDialog.setProgress(0);
                // The maximum is the file size, so progress values from code 5 must be byte counts
                // on the same scale; for example, 512 of 2048 fills a quarter of the bar.
                fragment.downloadDialog.setMax(fileSize);
                fragment.downloadDialog.setCancelable(true);

                fragment.downloadDialog.show();

                Toast.makeText(fragment.activity.getBaseContext(), fragment.activity.getResources().getString(AppResources.msgDownloadStarted), Toast.LENGTH_SHORT).show();

                break;
            // Code 5 moves the bar in place on whatever dialog downloadDialog currently holds,
            // either from the last code 7 or 2 message or the one the fragment created at start.
            case 5:

                bundle = msg.getData();

                int downloadedSoFar = bundle.getInt("bytes");

                fragment.downloadDialog.setProgress(downloadedSoFar);
                break;
            // Code 3 means the file is complete: the dialog is closed and the MIME type is derived
            // from the file name.
            case 3:

                fragment.downloadDialog.dismiss();

                Log.d("ETPFilesListFragment", "download complete!");
                bundle = msg.getData();

                fileName = bundle.getString("fileName");
                fileSize = bundle.getInt("fileSize");
                // The message carries only a relative path, which is appended to the provider's
                // base content URI.
                Uri uri = Uri.withAppendedPath(EtpFileProvider.CONTENT_URI, bundle.getString("uri"));
                String type = MimeTypeUtil.getMimeTypeFromFileName(fileName);

                if(FilesListFragment.DEBUG_LOG) {
                    Log.d("ETPFilesListFragment", "URI: " +  uri.toString());
                    Log.d("ETPFilesListFragment", "File name: " + (fileName == null ? "NULL" : fileName));
                    Log.d("ETPFilesListFragment", "File size: " + fileSize);
                }

                // When the activity was started to pick an attachment, the URI is returned as its
                // result instead of being opened in a viewer.
                if (fragment.activity.isPickingAttachment) {
                    Intent data = new Intent();

                    data.setData(uri);

                    fragment.activity.finishWithResult(data);
                } else {
                    ViewableFile viewableFile = new ViewableFile(uri, fileName, fileSize, type);

                    // The viewer reports whether it could open the file through the fragment's
                    // viewerHandler.
                    FileViewer.openFile(fragment.context, viewableFile, fragment.viewerHandler);
                }

                break;
            // Code 6 closes the dialog and shows an I/O error toast.
            case 6:
                Log.d("ETPFilesListFragment", "IOException");

                fragment.downloadDialog.dismiss();

                Toast.makeText(fragment.activity.getBaseContext(), fragment.activity.getResources().getString(AppResources.msgIoError), Toast.LENGTH_LONG).show();

                break;
            // The remaining codes only show a toast and leave any open dialog as it is.
            case 1:
                Toast.makeText(fragment.activity.getApplicationContext(), fragment.activity.getResources().getString(AppResources.msgDownloadUnavailable), Toast.LENGTH_SHORT).show();

                break;

            case 0:
                Toast.makeText(fragment.activity.getBaseContext(), fragment.activity.getResources().getString(AppResources.msgDownloadFailed), Toast.LENGTH_LONG).show();

                break;
            case 4:
                Toast.makeText(fragment.activity.getBaseContext(), fragment.activity.getResources().getString(AppResources.msgDownloadRefused), Toast.LENGTH_LONG).show();

                break;
            case 12:
                Toast.makeText(fragment.activity.getApplicationContext(), fragment.activity.getResources().getString(AppResources.msgDownloadInterrupted), Toast.LENGTH_SHORT).show();

                break;
        }
    }
}
