package com.ixrotix.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a button while it is touched, so a press shows on buttons without a pressed state. The
 * touch is not consumed: the button's click still runs.
 */
public class ButtonTouchListener implements View.OnTouchListener {
    private final View view;

    public ButtonTouchListener(Context context, View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
