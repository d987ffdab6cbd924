package com.ixrotix.app.installer;

import android.app.Notification;
import android.content.Context;

/**
 * One queued post (isNotify) or cancel of a notification, handed to the theme's
 * notification service by NotificationThread.
 */
class NotificationTask {
    final Context context;
    final Notification notification;
    final int id;
    final String tag;
    final boolean isNotify;

    NotificationTask(Context context, Notification notification, int id, String tag, boolean isNotify) {
        this.context = context;
        this.notification = notification;
        this.id = id;
        this.tag = tag;
        this.isNotify = isNotify;
    }
}
