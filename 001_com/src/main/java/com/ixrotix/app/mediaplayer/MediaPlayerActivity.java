/*
 * Plays an uncompressed WAV file named by the launch intent's data URI after reading the whole
 * file into memory. onCreate sizes buffer from the FileSize extra and starts a StreamReaderThread,
 * which fills the buffer and calls parseWavHeader once 44 bytes are in; that call sets bufferSize
 * and audioTrack. The play and reset paths call startPlayback, which runs a PlaybackRunnable that
 * writes buffer to the track from playPosition onward. Worker threads report progress and errors
 * only as Message codes to messageHandler, which updates the views.
 */
package com.ixrotix.app.mediaplayer;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrotix.app.launcher.LayoutIds;
import com.ixrotix.app.launcher.StringIds;
import com.ixrotix.app.launcher.ViewIds;

import ixrotix.util.EtpLog;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class MediaPlayerActivity extends FragmentActivity {

	/**
	 * Created together with the activity, so it handles messages on the thread that constructed
	 * it; the worker threads reach the views only through it.
	 */
	Handler messageHandler = new MediaPlayerHandler(this);

	Button playButton;
	private Button resetButton;

	RelativeLayout loadingLayout;
	RelativeLayout playerLayout;
	ProgressBar progressBar;

	AudioTrack audioTrack;
	InputStream inputStream;

	private int audioFormat;
	private int channels;
	private long sampleRate;
	private int bitsPerSample;
	/**
	 * sampleRate is passed to AudioTrack as at most this value: 96000 is clamped to 65535, while
	 * 44100 is used unchanged.
	 */
	private final int maxSampleRateLimit = 65535;
	int bufferSize;

	long fileSize = 0;
	/**
	 * Byte index in buffer where the next write starts; the progress bar shows it directly because
	 * its max is the file size.
	 */
	long playPosition = 0;

	/**
	 * Holds the whole file, header included, sized from the FileSize extra.
	 */
	byte[] buffer;

	private StreamReaderThread streamReader;
	private Thread playbackThread;

	// Handler message codes
	private final int loadedCode = 0;
	/**
	 * MediaPlayerHandler and the worker classes use these values as bare numbers, so every value
	 * here must match their case numbers and literals.
	 */
	private final int progressCode = 1;
	private final int restartCode = 2;
	private final int finishedCode = 3;
	private final int stoppedCode = 4;
	private final int errorUnsupportedFormatCode = 5;
	private final int errorUnsupportedChannelsCode = 6;
	private final int errorTooShortCode = 7;
	private final int errorInvalidRiffCode = 8;
	private final int errorInvalidWaveCode = 9;
	private final int errorInvalidFmtCode = 10;

	// WAV header layout (offsets and lengths in bytes)
	private final int headerSize = 44;
	private final int riffIdOffset = 0;
	private final int riffIdLength = 4;
	private final int riffSizeOffset = 4;
	private final int riffSizeLength = 4;
	private final int waveIdOffset = 8;
	private final int waveIdLength = 4;
	private final int fmtIdOffset = 12;
	private final int fmtIdLength = 4;
	private final int formatTagOffset = 20;
	private final int formatTagLength = 2;
	private final int channelsOffset = 22;
	private final int channelsLength = 2;
	private final int sampleRateOffset = 24;
	private final int sampleRateLength = 4;
	private final int bitsPerSampleOffset = 34;
	private final int bitsPerSampleLength = 2;
	private final int pcmFormatTag = 1;

	private final int monoChannelMode = 1;
	private final int stereoChannelMode = 2;

	/**
	 * Builds the value from the highest-addressed byte down, masking each byte so a negative byte
	 * does not sign-extend. For example, the bytes 0x44, 0xAC, 0x00, 0x00 at the offset with size
	 * 4 give 0xAC44, which is 44100.
	 */
	private static long readLittleEndian(byte[] array, int offset, int size) {
		long result = (long)(array[offset + size - 1] & 0xFF);
		for (int i = 1; i < size; i++) {
			result = (result << 8) + (long)(array[offset + size - 1 - i] & 0xFF);
		}
		return result;
	}

	final void parseWavHeader() {

		long streamRiffIdentifier = readLittleEndian(buffer, riffIdOffset, riffIdLength);
		readLittleEndian(buffer, riffSizeOffset, riffSizeLength);
		long waveIdentifier = readLittleEndian(buffer, waveIdOffset, waveIdLength);
		long streamFmtIdentifier = readLittleEndian(buffer, fmtIdOffset, fmtIdLength);

		// The checks stop at the first mismatch and send one error code; in those cases no track
		// is built.
		if(streamRiffIdentifier != 0x46464952) {
			Message message = new Message();
			message.what = errorInvalidRiffCode;
			messageHandler.sendMessage(message);
		} else if(waveIdentifier != 0x45564157) {
			Message message = new Message();
			message.what = errorInvalidWaveCode;
			messageHandler.sendMessage(message);
		} else if(streamFmtIdentifier != 0x20746d66) {
			Message message = new Message();
			message.what = errorInvalidFmtCode;
			messageHandler.sendMessage(message);
		} else {
			audioFormat = (int)readLittleEndian(buffer, formatTagOffset, formatTagLength);
			channels = (int)readLittleEndian(buffer, channelsOffset, channelsLength);
			sampleRate = readLittleEndian(buffer, sampleRateOffset, sampleRateLength);
			bitsPerSample = (int)readLittleEndian(buffer, bitsPerSampleOffset, bitsPerSampleLength);

			if(audioFormat != pcmFormatTag) {
				Message message = new Message();
				message.what = errorUnsupportedFormatCode;
				messageHandler.sendMessage(message);
			} else if((channels != monoChannelMode) && (channels != stereoChannelMode)) {
				Message message = new Message();
				message.what = errorUnsupportedChannelsCode;
				messageHandler.sendMessage(message);
			} else {
				int channelConfig = channels == monoChannelMode ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
				// Any bit depth other than 8 is played as 16-bit PCM.
				int encoding = bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
				int playbackStream = android.media.AudioManager.STREAM_MUSIC;

				bufferSize = AudioTrack.getMinBufferSize(sampleRate < maxSampleRateLimit ? (int)sampleRate : maxSampleRateLimit, channelConfig, encoding);
				// AudioTrack.getMinBufferSize reports invalid parameters as a negative value, so a
				// result that is zero or below counts as an unsupported format.
				if(bufferSize <= 0) {
					Message message = new Message();
					message.what = errorUnsupportedFormatCode;
					messageHandler.sendMessage(message);
				} else {
					// Streaming mode lets PlaybackRunnable feed the buffer in bufferSize chunks.
					audioTrack = new AudioTrack(playbackStream, sampleRate < maxSampleRateLimit ? (int)sampleRate : maxSampleRateLimit, channelConfig, encoding, bufferSize, AudioTrack.MODE_STREAM);
				}
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.media_player);

		Intent incomingIntent = getIntent();

		loadingLayout = (RelativeLayout) findViewById(ViewIds.loading_layout);
		playerLayout = (RelativeLayout) findViewById(ViewIds.player_layout);
		progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);

		fileSize = incomingIntent.getLongExtra("FileSize", 0);

		// The buffer is a single Java array, so sizes above Integer.MAX_VALUE, and a missing extra
		// that reads as 0, are rejected before any reading starts.
		if(fileSize > 0 && fileSize <= Integer.MAX_VALUE) {
			buffer = new byte[(int) fileSize];
			progressBar.setMax((int) fileSize); //Max is actually file size, not buffer size, but it can't be larger than MAX_INT
		} else {
			Toast.makeText(getApplicationContext(), getString(StringIds.invalid_file_size), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		
		try {
			inputStream = getContentResolver().openInputStream(incomingIntent.getData());
			if(streamReader != null) { //Ensure old thread is killed so it doesn't keep sending messages that might interfere with UI (or to an already closed file stream)
				streamReader.interrupt();
				streamReader = null;
			}
			streamReader = new StreamReaderThread(this);
			streamReader.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			finish();
		}
		
		playButton = (Button)findViewById(ViewIds.play_button);
		resetButton = (Button)findViewById(ViewIds.reset_button);


		EtpLog.debug("MediaPlayerActivity", "Audio Buffer Size: " + bufferSize);

		// button to play or pause playback
		playButton.setOnClickListener(new PlayPauseClickListener(this));

		// button to restart playback from the beginning
		resetButton.setOnClickListener(new ResetClickListener(this));
	}

	final void startPlayback() {

		// The previous thread leaves its loop once its write returns on the paused or stopped
		// track; waiting for it keeps a single thread writing and moving playPosition.
		if(playbackThread != null) {
			try {
				playbackThread.join();
			} catch (InterruptedException e) {
			}
		}
		// Reached from the play button and from the handler's restart message.
		playbackThread = new Thread(new PlaybackRunnable(this));
		playbackThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(streamReader != null) {
			if(streamReader.isAlive()) {
				streamReader.interrupt();
				streamReader = null;
			}
		}

		// Stopping the track also ends a running PlaybackRunnable loop, which exits once the play
		// state is no longer playing.
		if(audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
		}

	}
}
