package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Drawables of the core, installer and activation screens.
 */
public final class Drawables {
    public static final int LOGO_DEFAULT = R.drawable.logo_default;
    public static final int LOGO_ICON = R.drawable.logo_icon;
    public static final int OK_ICON = R.drawable.ok_icon;
    public static final int TAB_1_NORMAL = R.drawable.tab_1_normal;
    public static final int TAB_1_SELECTED = R.drawable.tab_1_selected;
    public static final int TAB_2_NORMAL = R.drawable.tab_2_normal;
    public static final int TAB_2_SELECTED = R.drawable.tab_2_selected;
    public static final int TAB_3_NORMAL = R.drawable.tab_3_normal;
    public static final int TAB_3_SELECTED = R.drawable.tab_3_selected;
    public static final int TAB_4_NORMAL = R.drawable.tab_4_normal;
    public static final int TAB_4_SELECTED = R.drawable.tab_4_selected;
    public static final int activation_background = R.drawable.activation_background;
    public static final int amazon_store = R.drawable.amazon_store;
    public static final int background = R.drawable.background;
    public static final int backgroundTile = R.drawable.background_tile;
    public static final int divider = R.drawable.divider;
    public static final int iconLink = R.drawable.icon_link;
    public static final int iconPattern = R.drawable.icon_pattern;
    public static final int iconPin = R.drawable.icon_pin;
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int notification_icon = R.drawable.notification_icon;
    public static final int pageDotActive = R.drawable.page_dot_active;
    public static final int pageDotInactive = R.drawable.page_dot_inactive;
    public static final int play_store = R.drawable.play_store;
    public static final int stepComplete = R.drawable.step_complete;
    public static final int tiledBackground = R.drawable.tiled_background;
    public static final int tiled_background = R.drawable.tiled_background;
}
