package com.ixrotix.app.core;

import android.view.animation.Animation;

/**
 * End of the splash: once the logos have slid into place, goes on to the next screen.
 */
class TopLogoSlideListener implements Animation.AnimationListener {
	final SplashSlideListener slideListener;

	TopLogoSlideListener(SplashSlideListener s) {
		slideListener = s;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		slideListener.bounceListener.splash.navigateNext();
		slideListener.bounceListener.splash.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
