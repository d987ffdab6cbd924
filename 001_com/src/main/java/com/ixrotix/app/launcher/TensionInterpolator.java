/*
 * Eases toward 1 with an overshoot controlled by the tension: f(t) =
 * (t-1)^2((tension+1)(t-1)+tension)+1, so f(0)=0 and f(1)=1. With tension 1.3, f(0.5) is 1.0375.
 */
package com.ixrotix.app.launcher;

import android.view.animation.Interpolator;

class TensionInterpolator implements Interpolator {
    private float tension = 1.3f;

    public TensionInterpolator() {
        super();
    }

    public void setTension(int tension) {
        // For example, setTension(2) gives 0.65, and zero or a negative value keeps 1.3.
        this.tension = tension > 0 ? (1.3f / tension) : 1.3f;
    }

    public void resetTension() {
        tension = 0.0f;
    }

    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
