package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Layout resource ids of the launcher, each field the R.layout of the same name. */
public final class LAY {
    public static final int allapps_item = R.layout.allapps_item;
    public static final int menu_item = R.layout.menu_item;
    public static final int workhours_list_entry = R.layout.workhours_list_entry;

    private LAY() {
    }
}
