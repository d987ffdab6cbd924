/*
 * Shows a splash video from the app's raw resources, then hands off to LicenseAlertActivity,
 * passing on the MDM flag from its own intent. When the VideoView has an animation set, the video
 * plays and SplashCompletionListener triggers the hand-off when it ends; otherwise the license
 * screen opens at once.
 */
package com.ixrotix.app.installer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.VideoView;

import com.ixrotix.app.core.AppStrings;
import com.ixrotix.app.core.LayoutIds;
import com.ixrotix.app.core.ViewIds;

/** Démarrage de l'application principale */
public class EtpSplash extends Activity {
	
	private VideoView videoView;
    
	private void playSplashVideo() {
		setContentView(LayoutIds.SPLASH);
		
		videoView = (VideoView) findViewById(ViewIds.SPLASH_VIDEO);
		// Resource URI built from this package's name, pointing at the raw resource named
		// bootloader.
		String videoPath = "android.resource://" + getPackageName() + "/raw/bootloader";
		videoView.setVideoPath(videoPath);
		if (videoView.getAnimation() != null) {
			videoView.requestFocus();
			videoView.start();
			videoView.setOnCompletionListener(new SplashCompletionListener(this));
		} else {
			showLicenseAlert();
			finish();
		}
	}


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playSplashVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Package-visible and final so SplashCompletionListener can call it; it finishes the splash
     * itself.
     */
    final void showLicenseAlert() {                             
		LicenseAlertActivity.start(this, getString(AppStrings.LICENSE_URL), getString(AppStrings.LICENSE_DIALOG_TITLE), getIntent().getBooleanExtra("com.ixrotix.mdm.is_coming_from_mdm", false));
		
        finish();
    }
}
