package com.ixrotix.app.email;

/** Animation resource ids of the mail app, each field the R.anim of the same name. */
public final class AnimRes {
    public static final int a = R.anim.a;
    public static final int b = R.anim.b;
    public static final int d = R.anim.d;
    public static final int e = R.anim.e;

    private AnimRes() {
    }
}
