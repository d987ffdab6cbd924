/*
 * The view runs its own scrolling from the intercept pass but returns false, so children keep
 * receiving the same events. It claims the gesture only on the UP that ends a scroll it started.
 * setTouchDisabled turns off the intercept path entirely.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * ScrollView that feeds touch events to itself without taking them away from its children
 */
public class NonLockingScrollView extends ScrollView {
    private boolean interceptActive = false;
    private boolean touchDisabled = false;

    public NonLockingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonLockingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        // Only ACTION_UP ends the scroll that interceptActive tracks.
        boolean reset = (action == MotionEvent.ACTION_UP);

        boolean handled;
        if (!touchDisabled) {
            // Returning true on this UP takes the gesture from the children once the view has been
            // scrolling.
            if (reset && interceptActive) {
                interceptActive = false;
                onTouchEvent(ev);
                handled = true;
            } else {
                handled = false;
                // ScrollView's own decision is remembered; while it says to intercept, this view
                // scrolls itself but the result stays false.
                interceptActive = super.onInterceptTouchEvent(ev);
                if (interceptActive) {
                    onTouchEvent(ev);
                }
            }
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        if (focused instanceof WebView) {
            // Never let a WebView take focus
            return;
        }
        super.requestChildFocus(child, focused);
    }

    /**
     * When true, onInterceptTouchEvent always returns false and no longer passes events to this
     * view's onTouchEvent.
     */
    public void setTouchDisabled(boolean disable) {
        touchDisabled = disable;
    }
}
