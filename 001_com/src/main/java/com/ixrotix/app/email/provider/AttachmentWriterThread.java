/*
 * Copies all bytes from a file input stream to an output stream on its own thread, then closes the
 * descriptor at index 1 of the given pipe array. run flushes and closes the output only after a
 * successful copy. It closes the input on every path, and it logs any IOException rather than
 * rethrowing it.
 */
package com.ixrotix.app.email.provider;

import android.os.ParcelFileDescriptor;

import ixrotix.io.StreamUtils;
import ixrotix.util.EtpLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

class AttachmentWriterThread extends Thread {
    final AttachmentProvider provider;
    final FileInputStream input;
    final OutputStream output;
    final ParcelFileDescriptor[] pipe;

    AttachmentWriterThread(AttachmentProvider provider, FileInputStream input, OutputStream output, ParcelFileDescriptor[] pipe) {
        this.provider = provider;
        this.input = input;
        this.output = output;
        this.pipe = pipe;
    }

    @Override
    public void run() {
        try {
            StreamUtils.copy(this.input, this.output);
            this.output.flush();
            this.output.close();
        } catch (IOException e) {
            EtpLog.errorWithThrowable("AttachmentProvider", "failed to write MIME data to ", e);
        } finally {
            try {
                this.input.close();
            } catch (IOException e3) {
                EtpLog.warnWithThrowable("AttachmentProvider", "Failure closing input", e3);
            }
        }
        // This runs after both the success and the failure paths, so pipe[1] is closed even when
        // the copy threw.
        try {
            this.pipe[1].close();
        } catch (IOException e2) {
            EtpLog.warnWithThrowable("AttachmentProvider", "Failure closing pipe", e2);
        }
    }
}
