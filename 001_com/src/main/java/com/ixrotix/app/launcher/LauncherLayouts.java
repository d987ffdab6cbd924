package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Layout resource ids of the launcher, each field the R.layout of the same name. */
public final class LauncherLayouts {
    public static final int widgetError = R.layout.widgetError;
    public static final int widgetPlaceholder = R.layout.widgetPlaceholder;

    private LauncherLayouts() {
    }
}
