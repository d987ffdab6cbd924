/*
 * Stops the track and rewinds playPosition to 0, then posts the restart code so the handler clears
 * the progress bar and starts playback from the beginning.
 */
package com.ixrotix.app.mediaplayer;

import android.os.Message;
import android.view.View;

import ixrotix.util.EtpLog;

class ResetClickListener implements View.OnClickListener {

	final MediaPlayerActivity activity;
	
	ResetClickListener(MediaPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View button) {
		Message message;
		EtpLog.debug("MediaPlayerActivity", "Reset button clicked");
		activity.audioTrack.stop();
		activity.playPosition = 0;
		message = new Message();
		message.what = 2;
		activity.messageHandler.sendMessage(message);
	};
}
