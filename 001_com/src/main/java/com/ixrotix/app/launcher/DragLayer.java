/*
 * Sends key events, touch interception, touch events and unhandled focus moves to its
 * DragController. setDragController must be called before any event arrives, because each override
 * uses the controller without checking it.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A ViewGroup that coordinates dragging across its descendants
 */
public class DragLayer extends FrameLayout {
    DragController dragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The normal key dispatch runs only when the controller has not consumed the event.
        return dragController.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The controller alone decides interception; once it returns true, later events of the
        // gesture come to onTouchEvent instead of the children.
        return dragController.handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController.handleDragEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return dragController.dispatchMove(focused, direction);
    }


}
