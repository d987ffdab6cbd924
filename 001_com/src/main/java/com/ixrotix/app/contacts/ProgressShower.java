/*
 * Listens to vCard entry progress and puts the file name and entry name into a progress dialog.
 * The update is posted to the given handler when there is one, and applied directly otherwise.
 * Time spent inside onProgress is summed and logged on finish when vCard debugging is on.
 */
package com.ixrotix.app.contacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.ixrotix.vcard.ProgressListener;
import com.ixrotix.vcard.VCardDebug;
import com.ixrotix.vcard.VCardEntry;

import ixrotix.util.EtpLog;

/**
 * Shows the progress of vCard entries in a progress dialog.
 */
public class ProgressShower implements ProgressListener
{
    private final Context context;
    
    private final Handler handler;
    
    final ProgressDialog progressDialog;
    
    final String fileName;
    
    private long elapsedMillis;
    
    public ProgressShower(ProgressDialog progressDialog, String fileName, Context context,
            Handler handler) { 
        super();
        this.context = context;
        this.handler = handler;
        this.progressDialog = progressDialog;
        this.fileName = fileName;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(VCardEntry job) {
        final long start = System.currentTimeMillis();
        // Ignorable entries, or a missing dialog or file name, skip the update; the call is still
        // timed.
        if (!job.isIgnorable() && progressDialog != null && fileName != null) {
            if (handler != null) {
                // Run code on the handler's thread
                handler.post(new ProgressUpdate(this, job));
            } else {
                // Without a handler, the dialog is updated on the caller's thread with a formatted
                // string, and unlike ProgressUpdate the bar is not advanced.
                progressDialog.setMessage(context.getString(
                        StringIds.progressMessage, fileName, job.getDisplayName()));
            }
        }
        final long end = System.currentTimeMillis();
        // Measures only the time to post or set the message, not the time the posted update later
        // takes to run.
        elapsedMillis += (end - start);
    }

    @Override
    public void onFinish() {
        if (VCardDebug.isEnabled()) {
            EtpLog.debug("vcard.ProgressShower",
                    String.format("Time to progress a dialog: %d ms", elapsedMillis));
        }
    }
}
