package com.ixrotix.app.core;

import com.ixrotix.divide.enterprise.R;

/**
 * Drawables of the app-download notification.
 */
public final class AppDrawables {
    public static final int notificationIcon = R.drawable.notification_icon;
}
