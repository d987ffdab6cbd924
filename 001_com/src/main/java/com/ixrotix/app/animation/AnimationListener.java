package com.ixrotix.app.animation;

/**
 * Told when an Animation2 starts, ends or is cancelled.
 */
public interface AnimationListener {
    void onAnimationStart(Animation2 animation);

    void onAnimationEnd(Animation2 animation);

    void onAnimationCancel(Animation2 animation);
}
