package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Dimen resource ids of the launcher, each field the R.dimen of the same name. */
public final class DimenRes {
    public static final int desktopItemWidth = R.dimen.desktopItemWidth;

    private DimenRes() {
    }
}
