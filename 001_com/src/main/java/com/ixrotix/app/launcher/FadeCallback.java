/*
 * Receives fade start, each frame's new and previous progress, and end notifications.
 */
package com.ixrotix.app.launcher;

interface FadeCallback {

    void onAnimationStart();

    void onAnimationUpdate(float progress, float oldProgress);

    void onAnimationEnd();

}
