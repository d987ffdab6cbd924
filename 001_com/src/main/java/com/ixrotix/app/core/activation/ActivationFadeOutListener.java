/*
 * Acts only when a fade animation ends: with the activity's menu open it marks the top bar's help
 * as opened, otherwise it marks it closed and hides the help view.
 */
package com.ixrotix.app.core.activation;

import android.animation.Animator;
import android.view.View;

class ActivationFadeOutListener implements Animator.AnimatorListener {
    final ActivationActivity activity;

    ActivationFadeOutListener(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.activity.menuOpen) {
            this.activity.topBar.onHelpOpened();
        } else {
            this.activity.topBar.onHelpClosed();
            // INVISIBLE hides the help view but keeps its layout space.
            this.activity.helpView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
