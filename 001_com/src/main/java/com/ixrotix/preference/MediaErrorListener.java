/*
 * Receives playback errors from the preview player. Returning false reports the error as
 * unhandled, so the player goes on to its completion listener, if one is set.
 */
package com.ixrotix.preference;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener {

    final EtpRingtonePreference preference;

    MediaErrorListener(EtpRingtonePreference preference) {

        this.preference = preference;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        return false;
    }
}
