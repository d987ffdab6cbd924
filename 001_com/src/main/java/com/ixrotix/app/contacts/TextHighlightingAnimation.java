package com.ixrotix.app.contacts;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Fades a highlight out over the given duration. Each frame the subclass redraws the
 * highlighted views; the scrolling cache is off while the highlight runs.
 */
abstract class TextHighlightingAnimation implements Runnable {

    private static final int FRAME_MILLIS = 30;

    private final int duration;
    private final Handler handler = new Handler();
    private long startTime;
    private float intensity;

    TextHighlightingAnimation(int duration) {
        this.duration = duration;
    }

    protected abstract void invalidateChildren();

    protected abstract void disableScrollingCache();

    protected abstract void enableScrollingCache();

    /** 1 when the highlight starts, falling to 0 at its end. */
    float getIntensity() {
        return intensity;
    }

    void startHighlighting() {
        handler.removeCallbacks(this);
        startTime = SystemClock.uptimeMillis();
        intensity = 1f;
        disableScrollingCache();
        handler.post(this);
    }

    void stopHighlighting() {
        handler.removeCallbacks(this);
        intensity = 0f;
        enableScrollingCache();
        invalidateChildren();
    }

    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        intensity = Math.max(0f, 1f - (float) elapsed / duration);
        invalidateChildren();
        if (intensity > 0f) {
            handler.postDelayed(this, FRAME_MILLIS);
        } else {
            enableScrollingCache();
        }
    }
}
