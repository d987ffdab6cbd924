/*
 * Second stage of the splash sequence, run after the pause animation. It slides both logos so
 * their top edges end at the same target y, held there by fill-after. TopLogoSlideListener
 * continues the sequence when the top logo's slide ends.
 */
package com.ixrotix.app.core;

import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import ixrotix.util.EtpCoreUtil;

class SplashSlideListener implements Animation.AnimationListener {
	final SplashAnimationListener bounceListener;

	SplashSlideListener(SplashAnimationListener b) {
		bounceListener = b;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		WindowManager wm = bounceListener.splash.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		// Orientation is inferred from the display size, so a square display counts as landscape.
		boolean isPortrait = height>width;
		
		int barSlide = 0;
		
		if (EtpCoreUtil.isXLargeScreen(bounceListener.splash)) { // large screen devices
			// barSlide is the target top position in pixels, chosen by screen size and
			// orientation.
			barSlide = isPortrait ? 230 : 80;
		} else {
			// normal screen devices
			barSlide = isPortrait ? 100 : 30;
		}
		
		// Each toYDelta is the target minus the view's current top, so the view ends with its top
		// at barSlide. For example, a bottom logo whose top is at 600 on a normal portrait screen
		// moves by 100 - 600 = -500.
		TranslateAnimation slideDown = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, 
				 Animation.ABSOLUTE, 0, Animation.ABSOLUTE, barSlide - bounceListener.splash.bottomLogo.getTop());
		slideDown.setInterpolator(new AccelerateInterpolator());

		slideDown.setDuration(500);

		slideDown.setFillAfter(true);

		bounceListener.splash.bottomLogo.startAnimation(slideDown);

		TranslateAnimation slideUp = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, 
				 Animation.ABSOLUTE, 0, Animation.ABSOLUTE, (barSlide - bounceListener.splash.topLogo.getTop()));
		slideUp.setFillAfter(true); // prevents from going back in position when animation finished.
		slideUp.setInterpolator(new AccelerateInterpolator());
		slideUp.setDuration(500);

		// Only the top logo's animation has a listener. Both slides last 500 ms, so its end also
		// marks the end of the bottom slide.
		slideUp.setAnimationListener(new TopLogoSlideListener(this));

		bounceListener.splash.topLogo.startAnimation(slideUp);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
};
