/*
 * Writes the file buffer to the audio track in bufferSize chunks, starting at playPosition, while
 * the track is playing, and reports progress after each chunk.
 */
package com.ixrotix.app.mediaplayer;

import android.media.AudioTrack;
import android.os.Message;

class PlaybackRunnable implements Runnable {
	final MediaPlayerActivity activity;
	
	PlaybackRunnable(MediaPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {

		activity.audioTrack.play();
		while(activity.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			Message message = new Message();
			// Handles the last chunk: with fileSize 10000, bufferSize 4096 and playPosition 8192,
			// the remaining 1808 bytes are written, the track is stopped and the position is
			// rewound to 0.
			if(activity.fileSize - activity.playPosition < activity.bufferSize) {
				activity.audioTrack.write(activity.buffer, (int) activity.playPosition, (int) (activity.fileSize - activity.playPosition));
				activity.audioTrack.stop();
				activity.playPosition = 0;
				message.what = 3;
				activity.messageHandler.sendMessage(message);
			} else {
				activity.audioTrack.write(activity.buffer, (int) activity.playPosition, activity.bufferSize);
				activity.playPosition += activity.bufferSize;
				message.what = 1;
				activity.messageHandler.sendMessage(message);
			}
		}
		// Sent every time the loop ends, whether by pause, stop or end of file.
		Message message = new Message();
		message.what = 4;
		activity.messageHandler.sendMessage(message);
	}
}
