package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Activity transition and tour flip animations.
 */
public final class AnimRes {
    public static final int enter = R.anim.enter;
    public static final int enterTransition = R.anim.enter_transition;
    public static final int exit = R.anim.exit;
    public static final int exitTransition = R.anim.exit_transition;
    public static final int nextIn = R.anim.next_in;
    public static final int nextOut = R.anim.next_out;
    public static final int previousIn = R.anim.previous_in;
    public static final int previousOut = R.anim.previous_out;
}
