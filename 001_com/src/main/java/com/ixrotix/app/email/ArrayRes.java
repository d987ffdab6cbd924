package com.ixrotix.app.email;

/** Array resource ids of the mail app, each field the R.array of the same name. */
public final class ArrayRes {
    public static final int m = R.array.m;

    private ArrayRes() {
    }
}
