package com.ixrotix.app.email;

/** Colour resource ids of the mail app, each field the R.color of the same name. */
public final class ColorIds {
    public static final int subject_read = R.color.subject_read;
    public static final int subject_unread = R.color.subject_unread;

    private ColorIds() {
    }
}
