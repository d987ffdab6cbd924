package com.ixrotix.app.calendar;

import com.ixrotix.divide.enterprise.R;

/** Animations of the calendar, each field the R.anim of the same name. */
final class AnimationIds {
    static final int next_month_in = R.anim.next_month_in;
    static final int next_month_out = R.anim.next_month_out;
    static final int panel_hide = R.anim.panel_hide;
    static final int panel_show = R.anim.panel_show;
    static final int prev_month_in = R.anim.prev_month_in;
    static final int prev_month_out = R.anim.prev_month_out;

    private AnimationIds() {
    }
}
