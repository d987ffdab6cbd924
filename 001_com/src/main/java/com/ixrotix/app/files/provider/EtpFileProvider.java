/*
 * Gives read access to files through content URIs whose path follows CONTENT_URI, and every other
 * provider operation returns a fixed empty value. openFile streams a file through a pipe: it
 * writes the first byte itself, then passes the rest to a PipeWriterThread and returns the read
 * end. openAssetFile uses the platform method above API 8; on older platforms it loads the whole
 * file into a MemoryFile instead. Both methods clear the Binder calling identity for the file
 * access and restore it in a finally block.
 */
package com.ixrotix.app.files.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseOutputStream;
import android.util.Log;

import com.ixrotix.android.os.EtpParcelFileDescriptor;

import ixrotix.io.StreamUtils;
import ixrotix.file.ProviderInputStream;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class EtpFileProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.ixrotix.app.files.provider.EtpFileProvider");

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {

		AssetFileDescriptor result = null;

		// Above API 8 the inherited openAssetFile is used, which wraps the descriptor returned by
		// openFile.
		if (Build.VERSION.SDK_INT > 8) {

			result = super.openAssetFile(uri, mode);

		} else {

			// Clearing the identity makes the file access run as this provider's process rather
			// than the caller's. The finally block restores it even when reading fails.
			final long identityToken = Binder.clearCallingIdentity();

			try {

				String path = extractPath(uri);

				if (path != null) {

					try {

						ProviderInputStream fileReader = new ProviderInputStream(path);
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();

						try {
							StreamUtils.copy(fileReader, buffer);
						} finally {
							fileReader.close();
						}

						try {
							buffer.flush();
							buffer.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Older platforms: copy the file into a MemoryFile and wrap it through reflection.
						MemoryFile memoryFile = new MemoryFile(null, buffer.toByteArray().length);
						memoryFile.writeBytes(buffer.toByteArray(), 0, 0, buffer.toByteArray().length);

						Class memoryFileClass = MemoryFile.class;

						// deactivate and fromMemoryFile are reached through reflection. Any
						// failure here or during the read is caught below, and the method then
						// returns null.
						Method deactivate = memoryFileClass.getMethod("deactivate");
						deactivate.invoke(memoryFile);

						Class assetFileDescriptorClass = AssetFileDescriptor.class;
						Method createMy2 = assetFileDescriptorClass.getMethod("fromMemoryFile", memoryFileClass);
						AssetFileDescriptor file = (AssetFileDescriptor) createMy2.invoke(assetFileDescriptorClass, memoryFile);

						result = file;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} finally {
				Binder.restoreCallingIdentity(identityToken);
			}

		}

		return result;

	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

		final long identityToken = Binder.clearCallingIdentity();

		try {

			String path = extractPath(uri);

			if (path != null) {

				try {

					final ParcelFileDescriptor[] pipe = EtpParcelFileDescriptor.createPipe();

					ProviderInputStream input = new ProviderInputStream(path);
					AutoCloseOutputStream output = new AutoCloseOutputStream(pipe[1]);

					// Write the first byte synchronously; the rest is copied on a background thread.
					try {
						byte[] buffer = new byte[1];
						int byteCount = input.read(buffer);
						// For an empty file both streams are closed, and pipe[0] is still
						// returned, so the reader sees end of stream at once.
						if (byteCount != -1) {
							output.write(buffer, 0, byteCount);
							output.flush();
							Log.d("EtpFileProvider", "1 bytes flushed.");
							new PipeWriterThread(this, input, output, pipe).start();
						} else {
							Log.d("EtpFileProvider", "Cannot read file");
							output.close();
							input.close();
						}
					} catch (IOException e) {
						try {
							output.close();
						} catch (IOException ignored) {
						}
						try {
							input.close();
						} catch (IOException ignored) {
						}
						try {
							pipe[0].close();
						} catch (IOException ignored) {
						}
						// The exception is rethrown after all three ends are closed. The outer
						// catch turns it into a FileNotFoundException, as it does for a failure
						// creating the pipe or opening the file.
						throw e;
					}

					return pipe[0];

				} catch (IOException e) {

					throw new FileNotFoundException("failure making pipe");

				}

			} else {
				return null;
			}

		} finally {
			Binder.restoreCallingIdentity(identityToken);
		}

	}

	private String extractPath(Uri uri) {

		// Removes every occurrence of the CONTENT_URI text, so CONTENT_URI followed by
		// /sdcard/a.txt gives /sdcard/a.txt.
		return uri.toString().replace(CONTENT_URI.toString(), "");

	}

}
