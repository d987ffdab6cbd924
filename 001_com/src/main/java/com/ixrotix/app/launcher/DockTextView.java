/*
 * A TextView that takes over its own background and draws a rounded bubble, in the bubble
 * background color, behind the first line of text. init() pulls the background out of the normal
 * background slot, so the framework never paints it. draw() then paints the background itself,
 * then the bubble, then the ordinary text on top. setFrame, verifyDrawable, drawableStateChanged
 * and the attach and detach hooks keep that detached drawable sized, state-aware and able to
 * invalidate the view.
 */
package com.ixrotix.app.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws a bubble behind the text.
 */
public class DockTextView extends TextView {
    /**
     * Reused on every draw so that no RectF is allocated per frame.
     */
    private final RectF textRect = new RectF();

    private Drawable background;

    private Paint paint;

    /**
     * These three sizes are set in dp units and multiplied by the screen density in init(). At
     * density 2 they become 16, 10 and 2 pixels.
     */
    private float cornerRadius;
    private float horizontalPadding;
    private float verticalPadding;

    /**
     * Set by setFrame when the view is moved or resized, and cleared in draw once the background
     * bounds have been updated to match.
     */
    private boolean boundsChanged;

    public DockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DockTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);

        // The drawable is kept in a field and then removed, so super.draw does not paint it a
        // second time on top of the bubble.
        background = getBackground();
        setBackgroundDrawable(null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getContext().getResources().getColor(ColorRes.bubbleBackground));

        float density = getContext().getResources().getDisplayMetrics().density;
        cornerRadius = 8.0f * density;
        horizontalPadding = 5.0f * density;
        verticalPadding = 1.0f * density;
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Any change of edge marks the bounds as stale, so draw resizes the background once
        // instead of resizing it on every frame.
        if (getLeft() != left || getRight() != right || getTop() != top ||
                getBottom() != bottom) {
            boundsChanged = true;
        }
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidation requests from the detached background would be ignored,
        // because it is no longer the view's own background.
        return who == background || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        Drawable d = background;
        // Keeps pressed and focused states visible on the detached drawable, which the framework
        // no longer updates itself.
        if (d != null && d.isStateful()) {
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    /**
     * Draws the background and the bubble behind the first line of text.
     */
    @Override
    public void draw(Canvas canvas) {
        Drawable dr = background;
        if (dr != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            if (boundsChanged) {
                // the bounds are only updated after the frame changed
                dr.setBounds(0, 0, getRight() - getLeft(),
                        getBottom() - getTop());
                boundsChanged = false;
            }
            // The canvas arrives offset by the scroll, so shifting it by scrollX and scrollY pins
            // the background to the view's frame. The shift is then undone before the bubble and
            // the text are drawn.
            if ((scrollX | scrollY) == 0) {
                dr.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                dr.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }

        // draw the bubble
        final Layout layout = getLayout();
        final RectF rect = textRect;
        final int left = getCompoundPaddingLeft();
        final int top = getExtendedPaddingTop();

        rect.set(left + layout.getLineLeft(0) - horizontalPadding,
                top + layout.getLineTop(0) - verticalPadding,
                Math.min(left + layout.getLineRight(0) + horizontalPadding,
                        getScrollX() + getRight() - getLeft()),
                top + layout.getLineBottom(0) + verticalPadding);

        // Drawn before super.draw so that the text appears over the bubble.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        super.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (background != null) {
            // Registers the view as the drawable's callback so that the drawable's animations and
            // invalidations reach it. The callback is cleared again on detach.
            background.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (background != null) {
            background.setCallback(null);
        }
    }
}
