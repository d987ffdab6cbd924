/*
 * Two-handle slide control for a ringing call: dragging the start handle far enough answers
 * through CallInfoScreen.answerCall, and dragging the end handle declines through
 * CallInfoScreen.declineCall. onInterceptTouchEvent picks the active handle on a press over either
 * handle. onTouchEvent drags it with moveHandle and fires once it passes a fraction of the view,
 * then animateHandles slides it off and TabAnimationListener finishes. The handles move
 * horizontally in portrait and vertically in landscape. States are 0 idle, 1 start held and 2 end
 * held.
 */
package com.ixrotix.app.contacts.callinfo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.ixrotix.app.contacts.TabMetrics;

import ixrotix.util.EtpLog;

public class SlidingTab extends ViewGroup {
    /**
     * Lower edge of the touch band in isInTouchBounds, which pairs it with a literal 50 beyond the
     * far edge.
     */
    private static final int DISMISS_OFFSET = -50;
    TabHandle startHandle, endHandle;
    private boolean leftEnabled = true, rightEnabled = true;
    /**
     * 0 idle, 1 start handle grabbed, 2 end handle grabbed.
     */
    private int currentState = 0;
    private SlidingTabListener listener;
    /**
     * actionFired stops a drag from answering or declining more than once. tracking is true from a
     * press on a handle until the drag fires, is released or leaves the band.
     */
    private boolean actionFired = false, tracking;
    /**
     * True while the slide-off runs, and touches are not intercepted meanwhile; package-visible so
     * TabAnimationListener can clear it.
     */
    boolean animating;
    private TabHandle activeHandle;
    private TabHandle otherHandle;
    /**
     * Fraction of the width or height the active handle must pass; set on each press.
     */
    private float threshold;
    private Vibrator vibrator;

    final Animation.AnimationListener animationListener = new FinalAnimationListener(this);
    private Rect hitRect = new Rect();
    /**
     * Fixed once at construction from the display rotation: 0 for portrait (horizontal drag), 1
     * for landscape (vertical drag).
     */
    private int orientation = 0;
    private float density;

    public SlidingTab(Context context, AttributeSet attr) {
        super(context, attr);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                EtpLog.info("ETPXXX", "landscape mode");
                orientation = 1;
                break;

            default:
                EtpLog.info("ETPXXX", "portrait mode");
                orientation = 0;
                break;
        }

        density = getResources().getDisplayMetrics().density;
        startHandle = new TabHandle(this, TabMetrics.startHandleRes, TabMetrics.startTrackRes, TabMetrics.handleGapRes);
        endHandle = new TabHandle(this, TabMetrics.endHandleRes, TabMetrics.endTrackRes, TabMetrics.handleGapRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Layout is redone only when the bounds changed; each handle gets a position code that
            // depends on orientation.
            startHandle.layout(left, top, right, bottom, isHorizontal() ? 0 : 3);
            endHandle.layout(left, top, right, bottom, isHorizontal() ? 1 : 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // An UNSPECIFIED spec is only logged with a stack trace, and measuring continues.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            EtpLog.errorWithThrowable("SlidingTab", "SlidingTab cannot have UNSPECIFIED MeasureSpec" +
                    "(wspec=" + widthSpecMode + ", hspec=" + heightSpecMode + ")", new RuntimeException("SlidingTab" + "stack:"));
        }

        startHandle.measure();
        endHandle.measure();

        int startWidth = startHandle.measuredWidth();
        int endWidth = endHandle.measuredWidth();

        int startHeight = startHandle.measuredHeight();
        int endHeight = endHandle.measuredHeight();

        // Along the drag axis the view takes at least its given size and never less than both
        // handles end to end; across it, the larger handle. Example: width spec 480 with handles
        // 120 and 120 wide gives a width of 480.
        if (isHorizontal()) {
            width = Math.max(widthSpecSize, startWidth + endWidth);
            height = Math.max(startHeight, endHeight);
        } else {
            width = Math.max(startWidth, endWidth);
            height = Math.max(heightSpecSize, startHeight + endHeight);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        boolean handled = false;

        // While the handles animate, no touch is claimed.
        if (!animating) {
            startHandle.view.getHitRect(hitRect);
            boolean startHit = hitRect.contains((int)x, (int)y);
            endHandle.view.getHitRect(hitRect);
            boolean endHit = hitRect.contains((int)x, (int)y);

            // Events are claimed once a drag is tracked or when they land on a handle. Only
            // ACTION_DOWN sets up state, and any press not on the start handle selects the end
            // handle.
            if (tracking || startHit || endHit) {
                handled = true;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        tracking = true;
                        actionFired = false;

                        vibrate(30);

                        if (startHit) {
                            activeHandle = startHandle;
                            otherHandle = endHandle;
                            // The start handle must pass 2/3 of the width going right, or 1/3 of
                            // the height going up. Example: width 480 fires beyond x 320.
                            threshold = isHorizontal() ? (2.0f / 3.0f) : (1.0f / 3.0f);
                            setState(1);
                        } else {
                            activeHandle = endHandle;
                            otherHandle = startHandle;
                            // The end handle mirrors this with 1/3 of the width going left, or 2/3
                            // of the height going down. Example: width 480 fires below x 160.
                            threshold = isHorizontal() ? (1.0f / 3.0f) : (2.0f / 3.0f);
                            setState(2);
                        }

                        activeHandle.setState(1);
                        activeHandle.show();
                        otherHandle.reset();
                        break;
                }
            }
        }

        return handled;
    }

    private boolean isHorizontal() {
        return (orientation == 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (tracking) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // Leaving the band across the drag axis falls through to the cancel case.
                    // Example: a portrait height of 100 keeps moves with y strictly between -50
                    // and 150.
                    if (isInTouchBounds(x, y, this)) {
                        moveHandle(x, y);
                        float position = isHorizontal() ? x : y;
                        float target = threshold * (isHorizontal() ? getWidth() : getHeight());
                        boolean thresholdReached;
                        if (isHorizontal()) {
                            thresholdReached = activeHandle == startHandle ? position > target : position < target;
                        } else {
                            thresholdReached = activeHandle == startHandle ? position < target : position > target;
                        }

                        // Fires once. Clearing tracking makes later moves and the up event
                        // ignored; the handle then animates off and the call is answered for the
                        // start handle or declined for the end one.
                        if (!actionFired && thresholdReached) {
                            actionFired = true;
                            tracking = false;

                            activeHandle.setState(2);
                            boolean droppedStart = (activeHandle == startHandle);

                            notifyGrab(droppedStart ? 1 : 2);

                            // leftEnabled and rightEnabled start true, which makes the handle
                            // slide fully off.
                            animateHandles(droppedStart ? leftEnabled : rightEnabled);
                            if (droppedStart) CallInfoScreen.answerCall(getContext());
                            else CallInfoScreen.declineCall(getContext());
                            setState(0);
                        }
                        break;
                    }
                    // Outside the tracking area: fall through and cancel the drag
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A release, cancel or move outside the band before the threshold hides the
                    // pair, stops the active handle's animation and returns to state 0.
                    tracking = false;
                    actionFired = false;
                    otherHandle.hide(true);
                    activeHandle.setVisible(false);

                    activeHandle.clearAnimation();

                    activeHandle = null;
                    otherHandle = null;
                    setState(0);
                    break;
            }
        }

        // While tracking, every event counts as handled whatever the superclass returns.
        if (tracking || super.onTouchEvent(event)) {
            handled = true;
        }

        return handled;
    }

    /**
     * true shows both handles; false hides them and also clears animating.
     */
    public void resetHandles(boolean resetAnimating) {
        startHandle.setVisible(resetAnimating);
        endHandle.setVisible(resetAnimating);

        if (!resetAnimating) {
            animating = false;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        int oldVisibility = getVisibility();
        // Becoming INVISIBLE hides the handles and clears animating before the visibility changes.
        if (visibility != oldVisibility && visibility == View.INVISIBLE) {
            resetHandles(false);
        }
        super.setVisibility(visibility);
    }

    /**
     * Shifts the handle and its secondary view so that the handle's centre follows the finger.
     * Example: left 40, width 100 and finger x 200 give a shift of 200 − 40 − 50 = 110.
     */
    private void moveHandle(float x, float y) {
        View handle = activeHandle.view;
        View content = activeHandle.secondaryView;
        if (isHorizontal()) {
            int left = (int) x - handle.getLeft() - handle.getWidth() / 2;

            handle.offsetLeftAndRight(left);
            content.offsetLeftAndRight(left);
        } else {
            int top = (int) y - handle.getTop() - handle.getHeight() / 2;

            handle.offsetTopAndBottom(top);
            content.offsetTopAndBottom(top);
        }

        invalidate();
    }

    /**
     * Slides the active handle off along the drag axis in 250 ms. With animate true, the shift is
     * its distance to the edge plus the whole view; with false, it stops one handle size short.
     * Example: start handle at left 300 in a view 480 wide gives dx = 180 + 480 = 660, or 540 for
     * a 120-wide handle with animate false.
     */
    void animateHandles(boolean animate) {
        animating = true;
        final TabHandle activeTab = activeHandle;
        final TabHandle targetTab = otherHandle;

        int dx = 0, dy = 0;

        if (isHorizontal()) {
            int right = activeTab.view.getRight();
            int width = activeTab.view.getWidth();
            int left = activeTab.view.getLeft();
            int holderWidth = getWidth();
            int oWidth = animate ? 0 : width;

            // The end handle moves the other way: right 180 in width 480 gives dx = −660.
            // Vertically the end handle moves down and the start handle moves up.
            if (activeTab == endHandle) {
                dx = -(right + holderWidth - oWidth);
            } else {
                dx = (holderWidth - left) + (holderWidth - oWidth);
            }

        } else {
            int top = activeTab.view.getTop();
            int bottom = activeTab.view.getBottom();
            int height = activeTab.view.getHeight();
            int height2 = getHeight();
            int oHeight = animate ? 0 : height;

            if (activeTab == endHandle) {
                dy = top + height2 - oHeight;
            } else {
                dy = -((height2 - bottom) + (height2 - oHeight));
            }
        }

        Animation trans1 = new TranslateAnimation(0.0f, dx, 0.0f, dy);
        trans1.setDuration(250);
        trans1.setInterpolator(new LinearInterpolator());
        // fillAfter keeps the handle at its shifted spot once the slide ends.
        trans1.setFillAfter(true);

        Animation trans2 = new TranslateAnimation(0.0f, dx, 0.0f, dy);
        trans2.setDuration(250);
        trans2.setInterpolator(new LinearInterpolator());
        trans2.setFillAfter(true);

        // Only trans1 carries the listener, so the follow-up step runs once.
        trans1.setAnimationListener(new TabAnimationListener(this, animate, dx, dy));

        activeTab.clearAnimation();
        activeTab.startAnimations(trans1, trans2);
    }

    final void reset() {
        hideHandles();
        animating = false;
    }

    final void hideHandles() {
        startHandle.setVisible(false);
        endHandle.setVisible(false);
    }

    /**
     * All four edges are stored first, then applied together by applyLayout.
     */
    public void layoutStartHandle(int l, int t, int r, int b) {
        startHandle.setLeft(l);
        startHandle.setTop(t);
        startHandle.setRight(r);
        startHandle.setBottom(b);
        startHandle.applyLayout();
    }

    /**
     * Ignored in landscape, where the handles move vertically.
     */
    public void setStartHandleLeft(int l) {
        if (isHorizontal()) {
            startHandle.moveLeft(l);
        }
    }

    public void layoutEndHandle(int l, int t, int r, int b) {
        endHandle.setLeft(l);
        endHandle.setTop(t);
        endHandle.setRight(r);
        endHandle.setBottom(b);
        endHandle.applyLayout();
    }

    public void setEndHandleLeft(int l) {
        if (isHorizontal()) {
            endHandle.moveLeft(l);
        }
    }

    private boolean isInTouchBounds(float x, float y, View view) {
        return (isHorizontal() && y > DISMISS_OFFSET && y < (view.getHeight() + 50)) || (!isHorizontal() && x > DISMISS_OFFSET && x < (view.getWidth() + 50));
    }

    /**
     * The Vibrator service is looked up on first use and cached.
     */
    private synchronized void vibrate(long duration) {
        if (vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(duration);
    }

    /**
     * side is 1 for the start handle and 2 for the end handle.
     */
    private void notifyGrab(int side) {
        vibrate(40);

        if (listener != null) {
            listener.onGrab(SlidingTab.this, side);
        }
    }

    /**
     * The listener hears only actual changes.
     */
    private void setState(int state) {
        if (state != currentState) {
            currentState = state;
            if (listener != null) {
                listener.onStateChanged(this, currentState);
            }
        }
    }
}
