package com.ixrotix.app.contacts.callinfo;

import android.view.animation.Animation;

/**
 * Ends the slide of SlidingTab: both handles go back to their places.
 */
class FinalAnimationListener implements Animation.AnimationListener {

    final SlidingTab tab;

    FinalAnimationListener(SlidingTab tab) {
        this.tab = tab;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        tab.startHandle.reset();
        tab.endHandle.reset();
        tab.animating = false;
    }
}
