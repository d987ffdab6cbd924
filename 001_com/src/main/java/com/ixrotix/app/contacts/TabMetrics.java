package com.ixrotix.app.contacts;

import com.ixrotix.divide.enterprise.R;

/**
 * Resources of the two handles of the answer/decline slider: the handle and track drawables and
 * the gap dimension given to each TabHandle, and the icon, background, bar and target drawables
 * laid on each handle by CallInfoScreen.
 */
public final class TabMetrics {
    public static final int startHandleRes = R.drawable.contacts_tab_answer;
    public static final int startTrackRes = R.drawable.contacts_tab_bar;
    public static final int endHandleRes = R.drawable.contacts_tab_decline;
    public static final int endTrackRes = R.drawable.contacts_tab_bar;
    public static final int handleGapRes = R.dimen.contacts_handleGap;

    public static final int startHandleIcon = R.drawable.contacts_answer_icon;
    public static final int startHandleBackground = R.drawable.contacts_tab_answer;
    public static final int startHandleBar = R.drawable.contacts_tab_bar;
    public static final int startHandleTarget = R.drawable.contacts_tab_target;
    public static final int endHandleIcon = R.drawable.contacts_decline_icon;
    public static final int endHandleBackground = R.drawable.contacts_tab_decline;
    public static final int endHandleBar = R.drawable.contacts_tab_bar;
    public static final int endHandleTarget = R.drawable.contacts_tab_target;
}
