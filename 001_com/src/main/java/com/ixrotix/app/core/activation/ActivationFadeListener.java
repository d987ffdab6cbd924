package com.ixrotix.app.core.activation;

import android.animation.Animator;
import android.view.View;

class ActivationFadeListener implements Animator.AnimatorListener {
    final ActivationActivity activity;

    ActivationFadeListener(ActivationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // When the fade ends: an open menu marks the top bar open. Otherwise it is marked closed and
        // the help view is set to View.INVISIBLE.
        if (this.activity.menuOpen) {
            this.activity.topBar.onHelpOpened();
        } else {
            this.activity.topBar.onHelpClosed();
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
