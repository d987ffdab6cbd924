package com.ixrotix.app.core.activation;

import android.animation.Animator;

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
        // When the fade ends: an open menu shows the top bar. Otherwise the top bar is hidden and
        // the help view is set to View.INVISIBLE (4).
        if (this.activity.menuOpen) {
            this.activity.topBar.show();
        } else {
            this.activity.topBar.hide();
            this.activity.helpView.setVisibility(4);
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
