/*
 * Finishes the copy that EtpFileProvider.openFile started. It moves the rest of the source into
 * the write end of the pipe on its own thread, in chunks of up to 4096 bytes. The reader of
 * pipe[0] sees end of stream once the write end is closed.
 */
package com.ixrotix.app.files.provider;

import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseOutputStream;
import android.util.Log;

import ixrotix.file.ProviderInputStream;

import java.io.IOException;

class PipeWriterThread extends Thread {

	final EtpFileProvider provider;
	final ProviderInputStream source;
	final AutoCloseOutputStream output;
	final ParcelFileDescriptor[] pipe;

	PipeWriterThread(EtpFileProvider provider, ProviderInputStream input, AutoCloseOutputStream output, ParcelFileDescriptor[] pipe) {

		this.provider = provider;
		this.source = input;
		this.output = output;
		this.pipe = pipe;

	}

	@Override
	public void run() {

		try {

			
			byte[] buf = new byte[4096];
			int index;

			while((index = source.read(buf)) != -1){
				output.write(buf, 0, index); 
				Log.d("EtpFileProvider", "Write " + index + "bytes");
			}

			output.flush();
			
			source.close();
			output.close();

		} catch (IOException e) {

			Log.e("EtpFileProvider", "failed to write MIME data to ", e);

			try {
				source.close();
			} catch (IOException closeError) {
				Log.w("EtpFileProvider", "Failure closing source", closeError);
			}

		}

		try {

			// pipe[1] is closed after both a finished and a failed copy, so the reader is released
			// either way.
			pipe[1].close();

		} catch (IOException e) {

			Log.w("EtpFileProvider", "Failure closing pipe", e);

		}

	}

}
