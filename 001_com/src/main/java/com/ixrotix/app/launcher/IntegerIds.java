package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Integer resource ids of the launcher, each field the R.integer of the same name. */
public final class IntegerIds {
    public static final int gridSize = R.integer.gridSize;

    private IntegerIds() {
    }
}
