package com.ixrotix.app.files;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Forwards touch down and release events to the welcome activity.
 */
class WelcomeTouchListener implements View.OnTouchListener {
    final WelcomeActivity activity;

    WelcomeTouchListener(final WelcomeActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches on views other than the root layout are treated as cancelled.
        if (!(v instanceof RelativeLayout)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }

        // Down shows loading, and up or cancel restores the welcome screen. Moves and other
        // actions change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.showLoading();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.showWelcome();
                break;
        }

        return false;
    }
}
