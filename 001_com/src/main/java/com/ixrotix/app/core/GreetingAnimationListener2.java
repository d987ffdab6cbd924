/*
 * Finishes the help-panel slide driven by a NineOldAndroids animator. When the animation ends, it
 * reads the activity's helpOpen flag and tells the top bar whether the panel opened or closed,
 * hiding the help view only on close. Start and cancel callbacks do nothing.
 */
package com.ixrotix.app.core;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Same end handling as GreetingAnimatorListener, but for ValueAnimator; keep the two in step.
 */
class GreetingAnimationListener2 extends AnimatorListenerAdapter {
    final GreetingActivity activity;

    GreetingAnimationListener2(final GreetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // The flag is read here at the end, not captured at start, so helpOpen must already hold
        // the target state when the animation finishes.
        if (this.activity.helpOpen) {
            this.activity.topBar.onHelpOpened();
        } else {
            this.activity.topBar.onHelpClosed();
            this.activity.helpView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }
}
