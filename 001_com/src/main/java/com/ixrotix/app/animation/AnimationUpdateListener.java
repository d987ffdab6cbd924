package com.ixrotix.app.animation;

/**
 * Told of each new value of a ValueAnimator.
 */
public interface AnimationUpdateListener {
    void onAnimationUpdate(ValueAnimator animation);
}
