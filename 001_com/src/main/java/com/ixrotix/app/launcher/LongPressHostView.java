/*
 * App widget view that detects long presses itself while still passing touches through to the
 * widget. A down event posts a LongPressChecker after the system long-press timeout; up, cancel
 * and cancelLongPress remove it. After the checker fires, the next intercepted event is kept from
 * the children. Errors show the inflated widgetError layout.
 */
package com.ixrotix.app.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongPressHostView extends AppWidgetHostView {
    private LongPressChecker longPressChecker;
    private LayoutInflater inflater;
    
    boolean longPressTriggered;
    public LongPressHostView(Context context) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected View getErrorView() {
        // Inflated against this view for layout parameters but returned unattached.
        return this.inflater.inflate(LauncherLayouts.widgetError, this, false);
    }

    /**
     * After a long press fires, the next event is intercepted so children do not also act on it,
     * and the flag clears.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean z = false;
        if (this.longPressTriggered) {
            this.longPressTriggered = false;
            z = true;
        } else {
            switch (event.getAction()) {
                // Only a down event starts timing, and false is still returned, so the children
                // receive the whole gesture.
                case MotionEvent.ACTION_DOWN:
                    startLongPress();
                    break;
                // up or cancel
                case MotionEvent.ACTION_UP:
                // Removing the pending checker on release means a tap shorter than the timeout
                // never becomes a long press.
                case MotionEvent.ACTION_CANCEL:
                    this.longPressTriggered = false;
                    if (this.longPressChecker != null) {
                        removeCallbacks(this.longPressChecker);
                    }
                    break;
            }
        }
        return z;
    }

    /**
     * A single checker is reused, so each press reposts the same Runnable. The flag is reset and
     * the attach count is saved before posting.
     */
    private void startLongPress() {
        this.longPressTriggered = false;
        if (this.longPressChecker == null) {
            this.longPressChecker = new LongPressChecker(this);
        }
        this.longPressChecker.rememberAttachCount();
        postDelayed(this.longPressChecker, (long) ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        this.longPressTriggered = false;
        // Dropping the pending check here stops a long click from firing after the framework
        // cancels the press.
        if (this.longPressChecker != null) {
            removeCallbacks(this.longPressChecker);
        }
    }

    /** Opens the attach count to LongPressChecker, which lives in this package. */
    @Override
    protected int getWindowAttachCount() {
        return super.getWindowAttachCount();
    }
}
