/*
 * Reads a provider-served file as an InputStream. The constructor opens the ProviderFile's content
 * URI through the Context shared by ProviderFile, and read, skip and available delegate to that
 * inner stream. When SDK_INT is above 8 it first opens an AssetFileDescriptor in read mode and
 * wraps it in an AutoCloseInputStream, falling back to openInputStream if that fails. close then
 * releases the stream and any descriptor.
 */
package ixrotix.file;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Build;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ProviderInputStream extends InputStream implements Closeable {

    private InputStream stream = null;
    private AssetFileDescriptor descriptor = null;
    private boolean usingDescriptor = false;

    public ProviderInputStream(ProviderFile file) throws FileNotFoundException {
        if ( Build.VERSION.SDK_INT > 8 ) {
            try {
                // Any exception here is logged and replaced by a plain openInputStream on the same
                // URI; a FileNotFoundException from that fallback reaches the caller.
                this.descriptor = ((Context)ProviderFile.getContext().get()).getContentResolver().openAssetFileDescriptor(file.toContentUri(), "r");
                this.stream = new AssetFileDescriptor.AutoCloseInputStream(this.descriptor);
                this.usingDescriptor = true;
            } catch ( Exception e ) {
                e.printStackTrace();
                this.stream = ((Context)ProviderFile.getContext().get()).getContentResolver().openInputStream(file.toContentUri());
            }

        } else {
            this.stream = ((Context)ProviderFile.getContext().get()).getContentResolver().openInputStream(file.toContentUri());
        }
    }

    public ProviderInputStream(String absolutePath) throws FileNotFoundException {
        // The string is normalized and must be absolute, as the ProviderFile constructor requires.
        this(absolutePath == null ? null : new ProviderFile(absolutePath));
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public void close() throws IOException {
        // The stream is closed before the descriptor it wraps; on the fallback path descriptor is
        // null, so only the stream is closed.
        this.stream.close();
        if (this.descriptor != null) {
            this.descriptor.close();
        }
    }

    @Override
    protected void finalize() throws IOException {
        this.stream.close();
        if (this.descriptor != null) {
            this.descriptor.close();
        }
        this.stream = null;
    }

    @Override
    public int read() throws IOException {
        return this.stream.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.stream.read(buffer);
    }

    @Override
    public int read(byte[] b, int offset, int count) throws IOException {
        return this.stream.read(b, offset, count);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return this.stream.skip(byteCount);
    }

}
