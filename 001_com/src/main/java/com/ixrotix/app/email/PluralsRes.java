package com.ixrotix.app.email;

/** Plurals resource ids of the mail app, each field the R.plurals of the same name. */
public final class PluralsRes {
    public static final int b = R.plurals.b;
    public static final int c = R.plurals.c;
    public static final int messages_deleted = R.plurals.messages_deleted;
    public static final int messages_discarded = R.plurals.messages_discarded;
    public static final int messages_moved = R.plurals.messages_moved;

    private PluralsRes() {
    }
}
