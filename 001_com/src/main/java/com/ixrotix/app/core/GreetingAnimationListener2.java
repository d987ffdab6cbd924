package com.ixrotix.app.core;

import com.ixrotix.app.animation.Animation2;
import com.ixrotix.app.animation.AnimationListener;

/**
 * Same end handling as GreetingAnimatorListener, but for Animation2; keep the two in step.
 */
class GreetingAnimationListener2 implements AnimationListener {
    final GreetingActivity activity;

    GreetingAnimationListener2(final GreetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(final Animation2 animation) {
    }

    @Override
    public void onAnimationEnd(final Animation2 animation) {
        if (this.activity.helpOpen) {
            this.activity.topBar.onHelpOpened();
        } else {
            this.activity.topBar.onHelpClosed();
            // Overlay is hidden only after closing, never after opening.
            this.activity.helpView.setVisibility(4);
        }
    }

    @Override
    public void onAnimationStart(final Animation2 animation) {
    }
}
