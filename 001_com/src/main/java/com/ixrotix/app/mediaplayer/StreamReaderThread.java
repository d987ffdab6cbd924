/*
 * Copies the activity's input stream into its buffer in 4096-byte reads until the buffer is full
 * or the stream ends, and parses the WAV header as soon as 44 bytes have arrived. Once more than
 * bufferSize bytes are buffered it signals loaded, so playback can begin before the whole file is
 * in.
 */
package com.ixrotix.app.mediaplayer;

import android.os.Message;

import java.io.IOException;

class StreamReaderThread extends Thread {
	final MediaPlayerActivity activity;

	StreamReaderThread(MediaPlayerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {

		try {
			byte[] inputByteBuffer = new byte[4096];
			int numberOfBytesRead = 0;
			int bufferIndex = 0;

			while((numberOfBytesRead = activity.inputStream.read(inputByteBuffer)) > -1) {
				
				// Bytes beyond the buffer's length are dropped, so a stream longer than the
				// FileSize extra cannot overrun it.
				for(int i = 0; i < numberOfBytesRead && bufferIndex < activity.buffer.length; i++) {
					
					activity.buffer[bufferIndex++] = inputByteBuffer[i];
					// 44 bytes: complete WAV header available
					if(bufferIndex == 44) {

						activity.parseWavHeader();
					}
				}

				if(bufferIndex < 44) {
					continue;
				}

				if(bufferIndex > activity.bufferSize) {

					Message message = new Message();
					message.what = 0;
					activity.messageHandler.sendMessage(message);
				}

				if(bufferIndex >= activity.buffer.length) {
					break;
				}
			}
			// Fewer than 44 bytes is reported as too short. If the whole file fits within one
			// track buffer, the loop never sent the loaded message, so it is sent here.
			if(bufferIndex < 44) {
				
				Message message = new Message();
				message.what = 7;
				activity.messageHandler.sendMessage(message);
			} else if(bufferIndex <= activity.bufferSize) {
				Message message = new Message();
				message.what = 0;
				activity.messageHandler.sendMessage(message);
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
			Message message = new Message();
			message.what = 7;
			activity.messageHandler.sendMessage(message);
		}
	}
}
