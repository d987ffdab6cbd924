/*
 * On each animation frame, shifts the content container and the top bar sideways by the animated
 * integer. The left margin is set to the value and the right margin to its negative, so the width
 * stays the same: 120 gives left 120 and right -120. The animated value must be an Integer, or the
 * cast fails.
 */
package com.ixrotix.app.core.activation;

import com.nineoldandroids.animation.ValueAnimator;

class MarginAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	final ActivationActivity activity;

	MarginAnimationListener(ActivationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		int value = ((Integer) animator.getAnimatedValue()).intValue();

		activity.contentParams.leftMargin = value;
		activity.contentParams.rightMargin = -value;
		activity.contentContainer.setLayoutParams(activity.contentParams);

		activity.topBarParams.leftMargin = value;
		activity.topBarParams.rightMargin = -value;
		activity.topBar.setLayoutParams(activity.topBarParams);
	}
}
