package com.ixrotix.app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

/**
 * Animates between int values: a(int[]) creates it, a(long) sets the duration, a(listener) adds
 * an update or life-cycle listener, a() starts it. The frames come from the platform animator.
 */
public class ValueAnimator extends Animation2 {
    private final android.animation.ValueAnimator animator;
    private final ArrayList<AnimationUpdateListener> updateListeners = new ArrayList<AnimationUpdateListener>();

    private ValueAnimator(int[] values) {
        animator = android.animation.ValueAnimator.ofInt(values);
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(android.animation.ValueAnimator platform) {
                for (AnimationUpdateListener l : new ArrayList<AnimationUpdateListener>(updateListeners)) {
                    l.onAnimationUpdate(ValueAnimator.this);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator platform) {
                for (AnimationListener l : new ArrayList<AnimationListener>(listeners)) {
                    l.onAnimationStart(ValueAnimator.this);
                }
            }

            public void onAnimationEnd(Animator platform) {
                for (AnimationListener l : new ArrayList<AnimationListener>(listeners)) {
                    l.onAnimationEnd(ValueAnimator.this);
                }
            }

            public void onAnimationCancel(Animator platform) {
                for (AnimationListener l : new ArrayList<AnimationListener>(listeners)) {
                    l.onAnimationCancel(ValueAnimator.this);
                }
            }
        });
    }

    public static ValueAnimator a(int[] values) {
        return new ValueAnimator(values);
    }

    public ValueAnimator a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void a(AnimationUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void a(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void a() {
        animator.start();
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }
}
