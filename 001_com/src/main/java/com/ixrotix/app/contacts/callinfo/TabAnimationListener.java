/*
 * Runs when a SlidingTab slide-off ends and starts a second step on both handles. With
 * finishOnEnd, the handles hold their final offset for a second and touches are allowed again.
 * Otherwise the handles are hidden and faded from half to full opacity in 250 ms.
 */
package com.ixrotix.app.contacts.callinfo;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class TabAnimationListener implements Animation.AnimationListener {
        final SlidingTab tab;
        final boolean finishOnEnd;
        final int finalY, finalX;

        TabAnimationListener(SlidingTab tab, boolean finishOnEnd, int finalX, int finalY) {
            this.tab = tab;
            this.finishOnEnd = finishOnEnd;
            this.finalX = finalX;
            this.finalY = finalY;
        }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Animation anim;
        if (finishOnEnd) {
            // From and to are the same point, so this only holds the slid-off position for 1000
            // ms.
            anim = new TranslateAnimation(finalX, finalX, finalY, finalY);
            anim.setDuration(1000);
            tab.animating = false;
        } else {
            anim = new AlphaAnimation(0.5f, 1.0f);
            anim.setDuration(250);
            tab.hideHandles();
        }

        anim.setAnimationListener(tab.animationListener);
        tab.startHandle.startAnimations(anim, anim);
        tab.endHandle.startAnimations(anim, anim);
    }
    }
