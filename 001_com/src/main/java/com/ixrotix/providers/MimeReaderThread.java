/*
 * Copies everything arriving on the read end of a pipe into a caller-supplied output stream on its
 * own thread, then closes that stream, a second file stream and the pipe's read descriptor. A read
 * or write failure is logged, and both streams are then closed with any close errors ignored.
 */
package com.ixrotix.providers;

import android.os.ParcelFileDescriptor;

import ixrotix.util.EtpLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class MimeReaderThread extends Thread {
    final ParcelFileDescriptor[] readPipe;
    final OutputStream outputStream;
    final FileOutputStream fileOutput;
    final EtpSDKServiceProvider provider;

    MimeReaderThread(EtpSDKServiceProvider provider, ParcelFileDescriptor[] readPipe, OutputStream outputStream, FileOutputStream fileOutput) {
        this.provider = provider;
        this.readPipe = readPipe;
        this.outputStream = outputStream;
        this.fileOutput = fileOutput;
    }
    @Override
    public void run() {
        try {
            ParcelFileDescriptor.AutoCloseInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(readPipe[0]);
            byte[] buf = new byte[4096];
            int n;
            // Ends only when read returns -1, which for a pipe happens once its write end is
            // closed, as MimeWriterThread does with index 1 of its array.
            while ((n = fis.read(buf)) != -1) {
                outputStream.write(buf, 0, n);
            }
            outputStream.flush();
            outputStream.close();
            fileOutput.flush();
            fileOutput.close();
        } catch (IOException e) {
            EtpLog.errorWithThrowable("EtpProviderAgent", "failed to write MIME data to ", e);
            try { outputStream.close(); } catch (IOException ignored) { }
            try { fileOutput.close(); } catch (IOException ignored) { }
        }
        try {
            readPipe[0].close();
        } catch(IOException e) {
            EtpLog.warnWithThrowable("EtpProviderAgent", "Failure closing pipe", e);
        }
    }
}
