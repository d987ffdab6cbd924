package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

/** Layout resource ids of the launcher, each field the R.layout of the same name. */
public final class LayoutIds {
    public static final int APP_LIST_ITEM = R.layout.APP_LIST_ITEM;
    public static final int ICON_CHECKBOX_PREFERENCE = R.layout.ICON_CHECKBOX_PREFERENCE;
    public static final int ICON_PREFERENCE_LAYOUT = R.layout.ICON_PREFERENCE_LAYOUT;
    public static final int ICON_SETTINGS_LAYOUT = R.layout.ICON_SETTINGS_LAYOUT;
    public static final int about = R.layout.about;
    public static final int app_list_item = R.layout.app_list_item;
    public static final int etpDisplayPreference = R.layout.etpDisplayPreference;
    public static final int gridLayout = R.layout.gridLayout;
    public static final int htmlViewer = R.layout.htmlViewer;
    public static final int imageViewer = R.layout.imageViewer;
    public static final int inviteActivity = R.layout.inviteActivity;
    public static final int invite_widget = R.layout.invite_widget;
    public static final int listLayout = R.layout.listLayout;
    public static final int media_player = R.layout.media_player;
    public static final int personal_app_widget = R.layout.personal_app_widget;
    public static final int policyEditDialog = R.layout.policyEditDialog;
    public static final int policyInformation = R.layout.policyInformation;
    public static final int policy_widget = R.layout.policy_widget;
    public static final int subscriptionLayout = R.layout.subscriptionLayout;
    public static final int timecardWidget = R.layout.timecardWidget;
    public static final int tipWidget = R.layout.tipWidget;
    public static final int twoLineListItem = R.layout.twoLineListItem;
    public static final int xmppWidget = R.layout.xmppWidget;

    private LayoutIds() {
    }
}
