package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Array resource ids of the launcher, each field the R.array of the same name. */
public final class ARA {
    public static final int workhours_weekdays_delimited = R.array.workhours_weekdays_delimited;

    private ARA() {
    }
}
