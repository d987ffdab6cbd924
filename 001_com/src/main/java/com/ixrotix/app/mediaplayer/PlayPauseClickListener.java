/*
 * Toggles playback: a stopped or paused track starts a new playback thread through startPlayback,
 * while a playing track is paused and the button gets the play label. Pausing also makes the
 * running PlaybackRunnable leave its loop.
 */
package com.ixrotix.app.mediaplayer;

import android.media.AudioTrack;
import android.view.View;

import com.ixrotix.app.launcher.StringIds;

class PlayPauseClickListener implements View.OnClickListener {

	final MediaPlayerActivity activity;
	
	PlayPauseClickListener(MediaPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View button) {
		if(activity.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
			activity.startPlayback();
		} else if(activity.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
			activity.startPlayback();
		} else {
			activity.audioTrack.pause();
			activity.playButton.setText(activity.getString(StringIds.play_label));
		}
	};
}
