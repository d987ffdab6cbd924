/*
 * Computes one frame of a FadeAnimator fade. Progress comes from elapsed time over duration, is
 * clamped to 0..1, stored and reported. The runnable then reposts itself on a 33 ms grid until the
 * duration has passed, and then ends the fade.
 */
package com.ixrotix.app.launcher;

import android.os.SystemClock;

class FadeFrameRunnable implements Runnable {

    final FadeAnimator owner;

    FadeFrameRunnable(FadeAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        long startTime = owner.startTime;
        long totalsElapsed = SystemClock.uptimeMillis() - startTime;
        float progress = (float)totalsElapsed / (float)owner.duration;
        if(!owner.shown) {
            // When fading out, progress counts down from 1 to 0.
            progress = 1.0F - progress;
        }

        if(progress > 1.0F) {
            progress = 1.0F;
        }

        if(progress < 0.0F) {
            progress = 0.0F;
        }

        float oldProgress = owner.progress;
        owner.progress = progress;
        owner.callback.onAnimationUpdate(progress, oldProgress);
        // Frames are aligned to startTime rather than to the current time, so late frames don't
        // drift. Example: 70 ms elapsed gives frames 3, so the next frame is at startTime + 99.
        int frames = (int)(totalsElapsed / 33L) + 1;
        long nextFrameTime = startTime + (long)(frames * 33);
        if(totalsElapsed < (long)owner.duration) {
            owner.handler.postAtTime(this, nextFrameTime);
        }

        if(totalsElapsed >= (long)owner.duration) {
            owner.callback.onAnimationEnd();
            owner.running = false;
        }

    }
}
