/*
 * Reacts to the end of the greeting help animation by reading the activity's helpOpen flag. When
 * help is open, the top bar is told it opened; when closed, the top bar is told it closed and the
 * help view is hidden. The other animator callbacks are ignored.
 */
package com.ixrotix.app.core;

import android.animation.Animator;
import android.view.View;

class GreetingAnimationListener implements Animator.AnimatorListener {
	final GreetingActivity activity;

	GreetingAnimationListener(GreetingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		if (activity.helpOpen) {
			activity.topBar.onHelpOpened();
		} else {
			activity.topBar.onHelpClosed();
			activity.helpView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
	}
}
