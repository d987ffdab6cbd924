/*
 * Handles the end of the help-panel slide for the framework android.animation Animator. It
 * branches on the activity's helpOpen flag to notify the top bar, and hides the help view when
 * closing. The other callbacks are empty.
 */
package com.ixrotix.app.core;

import android.animation.Animator;
import android.view.View;

/**
 * Because this implements the interface rather than extending an adapter, all four callbacks must
 * be declared, even the empty ones.
 */
class GreetingAnimatorListener implements Animator.AnimatorListener {
    final GreetingActivity activity;

    GreetingAnimatorListener(final GreetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // helpOpen is read at end time, so the activity must set it to the destination state
        // before starting the animation.
        if (this.activity.helpOpen) {
            this.activity.topBar.onHelpOpened();
        } else {
            this.activity.topBar.onHelpClosed();
            // INVISIBLE rather than GONE, so the overlay keeps its layout space.
            this.activity.helpView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }
}
