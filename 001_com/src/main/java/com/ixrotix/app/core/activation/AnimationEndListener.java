/*
 * When an animation on ActivationActivity ends, reads menuOpen to tell topBar whether help opened
 * or closed. On close it also makes helpView INVISIBLE, which hides it but keeps its space in the
 * layout.
 */
package com.ixrotix.app.core.activation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import android.view.View;

class AnimationEndListener extends AnimatorListenerAdapter {
	final ActivationActivity activity;

	AnimationEndListener(ActivationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationStart(Animator animation) { }

	@Override
	public void onAnimationCancel(Animator animation) { }

	@Override
	public void onAnimationEnd(Animator animation) {
		if (activity.menuOpen) {
			activity.topBar.onHelpOpened();
		}
		else {
			activity.topBar.onHelpClosed();
			activity.helpView.setVisibility(View.INVISIBLE);
		}
	}
}
