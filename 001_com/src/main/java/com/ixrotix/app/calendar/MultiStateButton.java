/*
 * A Button that draws one of a list of state drawables over its usual content, placed by its
 * gravity, and moves to the next state on each click. Drawables are swapped through
 * setDrawableRes, which resizes the button to the drawable's intrinsic size.
 */
package com.ixrotix.app.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

public class MultiStateButton extends Button {
	private String tag = "MSB";

    private int currentState;
    /**
     * With a count of 1 and a single drawable, (0 + 1) % 1 keeps the state at 0, so a click
     * reloads nothing.
     */
    private int stateCount = 1;

    private int[] stateDrawables = {DrawableRes.multi_state_default};

    private int currentDrawableRes;
    private Drawable drawable;

    public MultiStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentState = 0;
        setDrawableRes(stateDrawables[currentState]);
    }

    public MultiStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean performClick() {
    	// The state advances before click listeners run, so they already see the new drawable.
    	advanceState();
    	return super.performClick();
    }
    
    public void advanceState() {
        ++currentState;
        currentState %= stateCount;
        setDrawableRes(stateDrawables[currentState]);
    }

    public void setDrawableRes(int drawableRes) {
        // A repeated non-zero id is skipped; 0 always passes, but setDrawable(null) keeps the old
        // drawable and only refreshes the drawable state.
        if (drawableRes == 0 || drawableRes != currentDrawableRes) {
            currentDrawableRes = drawableRes;
            setDrawable(currentDrawableRes != 0 ? getResources().getDrawable(currentDrawableRes) : null);
        }
    }

    public void setDrawable(Drawable drawable) {
        if (drawable != null) {
        	// The old drawable is detached so it no longer invalidates or schedules on this view.
        	if (this.drawable!=null) {
            	this.drawable.setCallback(null);
                unscheduleDrawable(this.drawable);
            }
        	drawable.setCallback(this);
            drawable.setState(getDrawableState());
            drawable.setVisible(getVisibility() == VISIBLE, false);
            this.drawable=drawable;
            this.drawable.setState(null);
            
            int height = this.drawable.getIntrinsicHeight();
            int width = this.drawable.getIntrinsicWidth();
            // The button takes the drawable's height as its minimum height and its width as its
            // exact width.
            setMinHeight(height);
            setWidth(width);
 
        }
        refreshDrawableState();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
        	// Top and left gravity keep offset 0; e.g. a 100 px high button with a 40 px drawable
        	// centred vertically gets top = (100 - 40) / 2 = 30.
        	final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;

            int height = drawable.getIntrinsicHeight();
            int width = drawable.getIntrinsicWidth();
            int top = 0;
            int left = 0;
		
            switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
            	top = (getHeight() - height) / 2;
            	break;
            case Gravity.BOTTOM:
            	top = getHeight() - height;
            	break;
            }
            switch (horizontalGravity) {
            case Gravity.CENTER_HORIZONTAL:
            	left = (getWidth() - width) / 2;
            	break;
            case Gravity.RIGHT:
            	left = getWidth() - width;
            	break;
            }
            drawable.setBounds(left, top, left + width, top + height);

            drawable.draw(canvas);
        }
    }
}
