package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** String resource ids of the launcher, each field the R.string of the same name. */
public final class STR {
    public static final int cancel_drag = R.string.cancel_drag;
    public static final int continueWithout = R.string.continueWithout;
    public static final int menu_all_apps = R.string.menu_all_apps;
    public static final int menu_folder = R.string.menu_folder;
    public static final int menu_shortcut = R.string.menu_shortcut;
    public static final int menu_widget = R.string.menu_widget;
    public static final int openBlockedToast = R.string.openBlockedToast;
    public static final int setProfileTime = R.string.setProfileTime;
    public static final int time_set = R.string.time_set;
    public static final int workhourWeekdaysTitle = R.string.workhourWeekdaysTitle;

    private STR() {
    }
}
