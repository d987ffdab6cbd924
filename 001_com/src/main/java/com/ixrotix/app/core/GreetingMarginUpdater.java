/*
 * Moves the help layout and the top bar together on each animation frame. Both views get the
 * animator's current integer value as a horizontal offset, so they stay aligned while sliding.
 */
package com.ixrotix.app.core;

import com.nineoldandroids.animation.ValueAnimator;

class GreetingMarginUpdater implements ValueAnimator.AnimatorUpdateListener {
    final GreetingActivity activity;

    GreetingMarginUpdater(final GreetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // Shift both views horizontally by the animated offset
        final int margin = (Integer) animation.getAnimatedValue();
        // A left margin of m and a right margin of -m shift the view without changing its width.
        // For m = 200 the view moves 200 px right and keeps its size.
        this.activity.contentParams.leftMargin = margin;
        this.activity.contentParams.rightMargin = -margin;
        // Reassigning the params triggers a fresh layout so the new margins take effect on this
        // frame.
        this.activity.helpLayout.setLayoutParams(this.activity.contentParams);
        this.activity.topBarParams.leftMargin = margin;
        this.activity.topBarParams.rightMargin = -margin;
        this.activity.topBar.setLayoutParams(this.activity.topBarParams);
    }
}
