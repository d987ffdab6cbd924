/*
 * Writes to a provider-served file. The constructor opens the ProviderFile's content URI in "rw"
 * mode through the shared Context and wraps the ParcelFileDescriptor in an AutoCloseOutputStream,
 * and each write overload delegates to it. close and finalize close the stream and then the
 * descriptor.
 */
package ixrotix.file;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class ProviderOutputStream extends OutputStream implements Closeable {

    private ParcelFileDescriptor.AutoCloseOutputStream outputStream = null;
    private ParcelFileDescriptor descriptor = null;

    public ProviderOutputStream(ProviderFile file) throws FileNotFoundException {
        // A FileNotFoundException from openFileDescriptor reaches the caller; a missing Context
        // throws NullPointerException before the call.
        this.descriptor = ((Context)ProviderFile.getContext().get()).getContentResolver().openFileDescriptor(file.toContentUri(), "rw");
        this.outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(this.descriptor);
    }

    @Override
    public void close() throws IOException {
        this.outputStream.close();
        this.descriptor.close();
    }

    @Override
    protected void finalize() throws IOException {
        this.outputStream.close();
        this.descriptor.close();
        this.outputStream = null;
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        this.outputStream.write(buffer);
    }

    @Override
    public void write(byte[] b, int offset, int count) throws IOException {
        this.outputStream.write(b, offset, count);
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.outputStream.write(oneByte);
    }


}
