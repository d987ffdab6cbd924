package com.ixrotix.app.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The handle at the edge of the dock: a tap on it shows the dock.
 */
public class DockBar extends View {
    public DockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void handleTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof DockFrameLayout) {
            DockFrameLayout dock = (DockFrameLayout) getParent();
            if (!DockFrameLayout.shown) {
                dock.show();
            }
        }
    }
}
