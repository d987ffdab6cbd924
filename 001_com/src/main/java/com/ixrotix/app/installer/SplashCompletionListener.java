/*
 * Ends the splash when its video finishes: it turns off the transition animation, opens the
 * license screen and finishes the splash.
 */
package com.ixrotix.app.installer;

import android.media.MediaPlayer;

class SplashCompletionListener implements MediaPlayer.OnCompletionListener {
    final EtpSplash splash;

    SplashCompletionListener(EtpSplash splash) {
        this.splash = splash;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        splash.overridePendingTransition(0, 0);
        splash.showLicenseAlert();
        splash.finish();
    }
}
