package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Drawable resource ids of the launcher, each field the R.drawable of the same name. */
public final class DRA {
    public static final int icon_folder_new = R.drawable.icon_folder_new;
    public static final int icon_menu_all_apps = R.drawable.icon_menu_all_apps;
    public static final int icon_menu_shortcuts = R.drawable.icon_menu_shortcuts;
    public static final int icon_menu_widgets = R.drawable.icon_menu_widgets;

    private DRA() {
    }
}
