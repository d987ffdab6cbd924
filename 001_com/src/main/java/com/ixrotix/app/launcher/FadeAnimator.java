/*
 * Runs a fade between progress 0 (hidden) and 1 (shown) on the Looper of the thread that built it.
 * animateTo sets the target in shown and, when idle, posts FadeFrameRunnable, which reads
 * startTime, duration, shown and progress from here on each frame and calls the FadeCallback.
 * running stays true until that runnable sees the duration pass.
 */
package com.ixrotix.app.launcher;

import android.os.Handler;
import android.os.SystemClock;

class FadeAnimator {

    Runnable frameRunnable;
    int duration;
    Handler handler;
    boolean running;
    long startTime;
    float progress;
    boolean shown;
    FadeCallback callback;

    public FadeAnimator(boolean prevShown, int duration, FadeCallback callback) {
        frameRunnable = new FadeFrameRunnable(this);
        progress = prevShown ? 1.0F : 0.0F;
        shown = prevShown;
        this.duration = duration;
        this.callback = callback;
        handler = new Handler();
    }

    public void animateTo(boolean prevShown) {
        long time = SystemClock.uptimeMillis();
        animateTo(prevShown, time);
    }

    public void animateTo(boolean prevShown, long startTime) {
        // A call whose target equals the current one does nothing.
        if(prevShown != this.shown) {
            if(!this.running) {
                this.startTime = startTime;
                this.running = true;
                this.callback.onAnimationStart();
                long firstFrameTime = SystemClock.uptimeMillis() + 33L;
                handler.postAtTime(frameRunnable, firstFrameTime);
            } else {
                // reverse a running animation from its current position
                long now = SystemClock.uptimeMillis();
                // The start time is shifted so the runnable's progress carries on smoothly in the
                // new direction. Example: duration 300, a fade in that started at 1000, and now
                // 1100 give startTime 900. After the flip, the runnable computes 1 - 200/300 =
                // 1/3, the same progress as before.
                this.startTime = now + (now - this.startTime) - (long)duration;
            }

            this.shown = prevShown;
        }
    }
}
