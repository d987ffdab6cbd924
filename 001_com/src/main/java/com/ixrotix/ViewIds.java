package com.ixrotix;

import com.ixrotix.divide.enterprise.R;

/** View ids of the pull-to-refresh header (layout ResourceIdsFive.fourthId). */
public final class ViewIds {
    public static final int refreshHeader = R.id.refreshHeader;
    public static final int refreshStatus = R.id.refreshStatus;
    public static final int refreshSubtitle = R.id.refreshSubtitle;
    public static final int refreshArrow = R.id.refreshArrow;
    public static final int refreshProgress = R.id.refreshProgress;
}
