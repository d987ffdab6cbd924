package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Anim resource ids of the launcher, each field the R.anim of the same name. */
public final class AnimResIds {
    public static final int dockShow = R.anim.dockShow;
    public static final int enterAnim = R.anim.enterAnim;
    public static final int exitAnim = R.anim.exitAnim;

    private AnimResIds() {
    }
}
