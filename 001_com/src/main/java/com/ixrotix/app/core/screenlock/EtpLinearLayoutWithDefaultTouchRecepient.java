package com.ixrotix.app.core.screenlock;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that hands touches that hit none of its children to a default recipient (the
 * lock pattern view), so a pattern may start or end outside the pattern's bounds.
 */
public class EtpLinearLayoutWithDefaultTouchRecepient extends LinearLayout {
    private final Rect tempRect = new Rect();
    private View defaultTouchRecepient;

    public EtpLinearLayoutWithDefaultTouchRecepient(Context context) {
        super(context);
    }

    public EtpLinearLayoutWithDefaultTouchRecepient(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultTouchRecipient(View defaultTouchRecepient) {
        this.defaultTouchRecepient = defaultTouchRecepient;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (defaultTouchRecepient == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (super.dispatchTouchEvent(ev)) {
            return true;
        }
        tempRect.set(0, 0, 0, 0);
        offsetRectIntoDescendantCoords(defaultTouchRecepient, tempRect);
        ev.setLocation(ev.getX() + tempRect.left, ev.getY() + tempRect.top);
        return defaultTouchRecepient.dispatchTouchEvent(ev);
    }
}
