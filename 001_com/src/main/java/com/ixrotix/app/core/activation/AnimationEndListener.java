package com.ixrotix.app.core.activation;

import android.view.View;

import com.ixrotix.app.animation.Animation2;
import com.ixrotix.app.animation.AnimationListener;

class AnimationEndListener implements AnimationListener {
	final ActivationActivity activity;

	AnimationEndListener(ActivationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationStart(Animation2 animation) { }

	@Override
	public void onAnimationCancel(Animation2 animation) { }

	@Override
	public void onAnimationEnd(Animation2 animation) {
		// The help view is hidden only after the closing animation ends, so it stays visible while
		// the panel slides.
		if (activity.menuOpen) {
			activity.topBar.onHelpOpened();
		}
		else {
			activity.topBar.onHelpClosed();
			activity.helpView.setVisibility(View.INVISIBLE);
		}
	}
}
