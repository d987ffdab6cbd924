package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Drawable resource ids of the launcher, each field the R.drawable of the same name. */
public final class DrawableIds {
    public static final int HOME_ICON = R.drawable.HOME_ICON;
    public static final int appIcon = R.drawable.appIcon;
    public static final int appProvisionNotificationIcon = R.drawable.appProvisionNotificationIcon;
    public static final int defaultNotificationIcon = R.drawable.defaultNotificationIcon;
    public static final int divideIcon = R.drawable.divideIcon;
    public static final int folderIconClosed = R.drawable.folderIconClosed;
    public static final int folderIconOpen = R.drawable.folderIconOpen;
    public static final int inviteFieldEmpty = R.drawable.inviteFieldEmpty;
    public static final int inviteFieldFilled = R.drawable.inviteFieldFilled;
    public static final int liveFolderIcon = R.drawable.liveFolderIcon;
    public static final int lockedIcon = R.drawable.lockedIcon;
    public static final int notifyIcon = R.drawable.notifyIcon;
    public static final int personalIcon = R.drawable.personalIcon;
    public static final int rateDialogIcon = R.drawable.rateDialogIcon;
    public static final int rateNotificationIcon = R.drawable.rateNotificationIcon;
    public static final int timecardAlwaysOff = R.drawable.timecardAlwaysOff;
    public static final int timecardAlwaysOn = R.drawable.timecardAlwaysOn;
    public static final int timecardAuto = R.drawable.timecardAuto;
    public static final int tipButton = R.drawable.tipButton;
    public static final int title_icon = R.drawable.title_icon;

    private DrawableIds() {
    }
}
