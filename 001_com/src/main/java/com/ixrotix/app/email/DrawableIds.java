package com.ixrotix.app.email;

/** Drawable resource ids of the mail app, each field the R.drawable of the same name. */
public final class DrawableIds {
    public static final int action_bar_background = R.drawable.action_bar_background;
    public static final int contact_placeholder = R.drawable.contact_placeholder;
    public static final int countBadgeBackground = R.drawable.count_badge_background;
    public static final int j = R.drawable.j;
    public static final int navigation_background = R.drawable.navigation_background;
    public static final int security_notification_icon = R.drawable.security_notification_icon;
    public static final int star_off = R.drawable.star_off;
    public static final int star_on = R.drawable.star_on;
    public static final int toggleChecked = R.drawable.toggle_checked;
    public static final int toggleUnchecked = R.drawable.toggle_unchecked;

    private DrawableIds() {
    }
}
