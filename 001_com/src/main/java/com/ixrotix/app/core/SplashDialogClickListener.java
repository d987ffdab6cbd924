/*
 * Dialog button handler on the splash screen that clears the saved wipe reason and then starts the
 * logo animation.
 */
package com.ixrotix.app.core;

import android.content.DialogInterface;

class SplashDialogClickListener implements DialogInterface.OnClickListener {
	final EtpSplash splash;

	SplashDialogClickListener(EtpSplash s) {
		splash = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int buttonId) {
		splash.settings.setWipeReason("");
		splash.startLogoAnimation();
	}

};
