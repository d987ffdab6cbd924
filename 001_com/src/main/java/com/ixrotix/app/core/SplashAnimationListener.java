/*
 * When the first splash animation ends, plays a zero-distance animation on the bottom logo that
 * lasts the splash's animationDelay, then hands off to SplashSlideListener.
 */
package com.ixrotix.app.core;

import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

class SplashAnimationListener implements Animation.AnimationListener {
	final EtpSplash splash;

	SplashAnimationListener(EtpSplash s) {
		splash = s;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// All four deltas are zero, so the logo does not move; the animation serves only as a
		// timed pause before the slide listener fires.
		TranslateAnimation fadeOut = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, 
				 Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		fadeOut.setInterpolator(new BounceInterpolator());

		fadeOut.setDuration(splash.animationDelay);

		fadeOut.setAnimationListener(new SplashSlideListener(this));

		splash.bottomLogo.startAnimation(fadeOut);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
};
