package com.ixrotix.app.core;

import com.ixrotix.app.animation.AnimationUpdateListener;
import com.ixrotix.app.animation.ValueAnimator;

class GreetingMarginUpdater implements AnimationUpdateListener {
    final GreetingActivity activity;

    GreetingMarginUpdater(final GreetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        // Shift both views horizontally by the animated offset
        final int margin = (Integer) animation.getAnimatedValue();
        this.activity.contentLayoutParams.leftMargin = margin;
        // The opposite right margin keeps the width unchanged: offset 120 gives left 120, right
        // -120, so the view slides without resizing.
        this.activity.contentLayoutParams.rightMargin = -margin;
        this.activity.contentView.setLayoutParams(this.activity.contentLayoutParams);
        this.activity.panelLayoutParams.leftMargin = margin;
        this.activity.panelLayoutParams.rightMargin = -margin;
        this.activity.panelView.setLayoutParams(this.activity.panelLayoutParams);
    }
}
