package com.ixrotix.app.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Runs a drag: the DragLayer hands it the touch and key events; it finds the drop target under
 * the finger, tells it about the drag, drops the item on it and reports the result to the source.
 */
class DragController {
    /** The source view is hidden while its item is dragged. */
    static final int MODE_MOVE = 0;
    /** The source view stays visible, e.g. an item dragged out of a folder. */
    static final int MODE_KEEP_SOURCE = 1;

    private final Context context;
    private final ArrayList<DropTarget> dropTargets = new ArrayList<DropTarget>();
    private final Rect rect = new Rect();
    private ViewGroup dragLayer;
    private boolean dragging;
    private DropCallback source;
    private View sourceView;
    private Object dragInfo;
    private int mode;
    private DragView dragView;
    private DropTarget lastTarget;

    DragController(Context context) {
        this.context = context;
    }

    void setDragLayer(ViewGroup layer) {
        dragLayer = layer;
    }

    void addDropTarget(DropTarget target) {
        dropTargets.add(target);
    }

    void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    boolean isDragging() {
        return dragging;
    }

    void startDrag(View view, DropCallback source, Object info, int mode) {
        this.dragging = true;
        this.source = source;
        this.sourceView = view;
        this.dragInfo = info;
        this.mode = mode;
        this.lastTarget = null;
        dragView = new DragView(context, view);
        if (dragLayer != null) {
            dragLayer.addView(dragView, new FrameLayout.LayoutParams(view.getWidth() > 0 ? view.getWidth() : -2,
                    view.getHeight() > 0 ? view.getHeight() : -2));
        }
        if (mode == MODE_MOVE) view.setVisibility(View.INVISIBLE);
    }

    boolean handleKeyEvent(KeyEvent event) {
        if (dragging && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            endDrag(null, false);
            return true;
        }
        return false;
    }

    /** Takes the touch away from the children while a drag runs. */
    boolean handleTouch(MotionEvent ev) {
        return dragging;
    }

    boolean handleDragEvent(MotionEvent ev) {
        if (!dragging) return false;
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        DropTarget target = findTarget(x, y);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    dragView.setTranslationX(x - dragView.getWidth() / 2f);
                    dragView.setTranslationY(y - dragView.getHeight() / 2f);
                }
                if (target != lastTarget) {
                    if (lastTarget != null) lastTarget.onDragExit(source, x, y, 0, 0, dragView, dragInfo);
                    if (target != null) target.onDragEnter(source, x, y, 0, 0, dragView, dragInfo);
                } else if (target != null) {
                    target.onDragOver(source, x, y, 0, 0, dragView, dragInfo);
                }
                lastTarget = target;
                break;
            case MotionEvent.ACTION_UP:
                boolean accepted = false;
                if (target != null) {
                    target.onDragExit(source, x, y, 0, 0, dragView, dragInfo);
                    if (target.acceptDrop(source, x, y, 0, 0, dragView, dragInfo)) {
                        target.onDrop(source, x, y, 0, 0, dragView, dragInfo);
                        accepted = true;
                    }
                }
                endDrag(target, accepted);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(null, false);
                break;
        }
        return true;
    }

    boolean dispatchMove(View focused, int direction) {
        return false;
    }

    private DropTarget findTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            View view = (View) target;
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    private void endDrag(DropTarget target, boolean success) {
        dragging = false;
        if (lastTarget != null && lastTarget != target) lastTarget.onDragExit(source, 0, 0, 0, 0, dragView, dragInfo);
        lastTarget = null;
        if (dragView != null && dragLayer != null) dragLayer.removeView(dragView);
        dragView = null;
        if (sourceView != null) sourceView.setVisibility(View.VISIBLE);
        if (source != null) source.onDropResult(target instanceof View ? (View) target : null, success);
        source = null;
        sourceView = null;
        dragInfo = null;
    }
}
