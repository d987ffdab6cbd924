package com.ixrotix.app.launcher;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Flings on the unlocked dock: towards the screen shows it, away from the screen hides it.
 */
class DockScrollListener implements GestureDetector.OnGestureListener {
    final DockFrameLayout dock;

    DockScrollListener(DockFrameLayout dock) {
        this.dock = dock;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (velocityX > 0) {
            dock.show();
        } else {
            dock.hideNow();
        }
        return true;
    }
}
