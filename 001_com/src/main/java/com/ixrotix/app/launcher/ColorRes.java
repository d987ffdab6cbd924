package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Color resource ids of the launcher, each field the R.color of the same name. */
public final class ColorRes {
    public static final int bubbleBackground = R.color.bubbleBackground;
    public static final int connected_text = R.color.connected_text;
    public static final int linkColor = R.color.linkColor;
    public static final int wallpaperBackground = R.color.wallpaperBackground;
    public static final int widgetText = R.color.widgetText;

    private ColorRes() {
    }
}
