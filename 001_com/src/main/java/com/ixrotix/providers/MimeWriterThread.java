/*
 * Pumps an input stream into the write end of a pipe on a separate thread, in 4096-byte chunks,
 * and then closes descriptor 1 of the pipe array so the reading side gets end of stream.
 */
package com.ixrotix.providers;

import android.os.ParcelFileDescriptor;

import ixrotix.util.EtpLog;

import java.io.IOException;
import java.io.InputStream;

class MimeWriterThread extends Thread {
    final InputStream inputStream;
    final ParcelFileDescriptor.AutoCloseOutputStream pipeWriter;
    final ParcelFileDescriptor[] pipeDescriptors;
    final EtpSDKServiceProvider provider;

    MimeWriterThread(EtpSDKServiceProvider provider, InputStream inputStream, ParcelFileDescriptor.AutoCloseOutputStream pipeWriter, ParcelFileDescriptor[] pipeDescriptors) {
        this.provider = provider;
        this.inputStream = inputStream;
        this.pipeWriter = pipeWriter;
        this.pipeDescriptors = pipeDescriptors;
    }

    @Override
    public void run() {
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = inputStream.read(buf)) != -1) {
                pipeWriter.write(buf, 0, n);
            }
            pipeWriter.flush();
        } catch (IOException e) {
            EtpLog.errorWithThrowable("EtpProviderAgent", "failed to write MIME data to ", e);
        }
        // Runs after a failed copy too, so a reader still sees end of stream, just with whatever
        // bytes arrived before the error.
        try {
            pipeDescriptors[1].close();
        } catch(IOException e) {
            EtpLog.warnWithThrowable("EtpProviderAgent", "Failure closing pipe", e);
        }
    }
}
