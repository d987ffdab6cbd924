/*
 * Applies the Message codes sent by the media player's worker threads and listeners to the
 * activity's views. Codes 0 to 4 drive the loading view, the progress bar and the play/pause
 * label; codes 5 to 10 show an error toast and finish the activity.
 */
package com.ixrotix.app.mediaplayer;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixrotix.app.launcher.StringIds;

class MediaPlayerHandler extends Handler {

	final MediaPlayerActivity activity;
	
	MediaPlayerHandler(MediaPlayerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(final Message message) {
		// The case numbers are the activity's private code constants written out, so both lists
		// must change together.
		switch(message.what) {
		case 0:
			activity.loadingLayout.setVisibility(View.GONE);
			activity.playerLayout.setVisibility(View.VISIBLE);
			break;

		case 1:
			activity.playButton.setText(activity.getString(StringIds.pause_label));
			// Progress is the byte position, which fits an int because onCreate limits the file
			// size to Integer.MAX_VALUE.
			activity.progressBar.setProgress((int) activity.playPosition);
			break;

		case 2:
			activity.progressBar.setProgress(0);
			// Handles restart after reset: the reset listener already set playPosition to 0, so
			// playback starts from the first byte.
			activity.startPlayback();
			activity.playButton.setText(activity.getString(StringIds.pause_label));
			break;

		case 3:
			activity.progressBar.setProgress(0);
			activity.playButton.setText(activity.getString(StringIds.play_label));
			break;

		case 4:
			activity.playButton.setText(activity.getString(StringIds.play_label));
			break;

		case 5:
			Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.unsupported_audio_format), Toast.LENGTH_SHORT).show();
			activity.finish();
			break;

		case 6:
			Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.unsupported_channel_count), Toast.LENGTH_SHORT).show();
			activity.finish();
			break;

		case 7:
			Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.file_too_short), Toast.LENGTH_SHORT).show();
			activity.finish();
			break;

		case 8:
			Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.invalid_riff_header), Toast.LENGTH_SHORT).show();
			activity.finish();
			break;

		case 9:
			Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.invalid_wave_header), Toast.LENGTH_SHORT).show();
			activity.finish();
			break;

		case 10:
			Toast.makeText(activity.getApplicationContext(), activity.getString(StringIds.invalid_fmt_header), Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		}
	}
}
