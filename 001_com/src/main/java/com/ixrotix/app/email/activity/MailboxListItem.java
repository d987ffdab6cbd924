/*
 * A mailbox row that lets a tap near its right-hand checkbox flip the row's selection instead of
 * running the normal row click. The hit area is worked out from the checkbox position on the first
 * touch after a listener is set. A toggle is reported to the adapter only when a touch goes down
 * and comes up inside that area without being cancelled.
 */
package com.ixrotix.app.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ixrotix.app.email.R;

public class MailboxListItem extends RelativeLayout {
    private MailboxListAdapter listener;
    long downTime;
    boolean selected;
    boolean swipeEnabled;

    /**
     * Taps with x greater than this count as checkbox taps; for example, with density 2.0 and the
     * checkbox's left edge at 600, the value is 600 - 20 = 580.
     */
    private int swipeThreshold;
    private boolean offsetComputed;
    private boolean touchDown;

    public MailboxListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MailboxListAdapter listener) {
        this.listener = listener;
        // Forces the hit area to be measured again on the next touch, because a rebound row may
        // have been laid out differently.
        offsetComputed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;

        int swipePoint = (int) ev.getX();

        // The value is measured lazily because the checkbox's getLeft() only holds its real
        // position once the row has been laid out.
        if (!offsetComputed) {
            final float density = getContext().getResources().getDisplayMetrics().density;
            int offset = (int) (10 * density + 0.5);
            swipeThreshold = findViewById(R.id.mailbox_checkbox).getLeft() - offset;
            offsetComputed = true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                handled = swipeEnabled && swipePoint > swipeThreshold;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                break;
            case MotionEvent.ACTION_UP:
                // Toggles only on UP, and only if the gesture started with DOWN, so a cancelled
                // gesture never changes the selection.
                if (touchDown && swipeEnabled && swipePoint > swipeThreshold) {
                    selected = !selected;
                    listener.setItemChecked(this, selected);
                    handled = true;
                }
                break;
        }

        // Touches that were not consumed go to RelativeLayout, so ordinary row clicks still work.
        if (handled)
            postInvalidate();
        else
            handled = super.onTouchEvent(ev);

        return handled;
    }
}
