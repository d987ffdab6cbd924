package com.ixrotix.app.messenger.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.ixrotix.divide.enterprise.R;
import com.ixrotix.protocol.cache.SafeResolver;

import ixrotix.data.SmsInboxContract;

/**
 * Stand-in for the notification part of the messenger app, which is not part of this repository
 * and can't be had: DivideApplication's ":messenger" process branch initialises it (nothing to do
 * here), and the SMS popup asks it to refresh the unread-message notification.
 */
public final class MessagingNotification {
    static final int NOTIFICATION_ID = 1;

    public static synchronized void init(Context context) {
    }

    /**
     * Shows the number of unread messages in the SMS inbox, or removes the notification when none
     * is left. isNew alerts again for a notification already shown.
     */
    public static void updateNotifications(Context context, boolean isNew, boolean isStatusMessage) {
        int unread = 0;
        Cursor c = SafeResolver.query(context, context.getContentResolver(), SmsInboxContract.SMS_INBOX_URI,
                new String[] {"_id"}, "read = 0", null, null);
        if (c != null) {
            unread = c.getCount();
            c.close();
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (unread == 0) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.messenger_popup_icon)
                .setContentTitle(context.getResources().getQuantityString(R.plurals.messenger_unread_messages, unread, unread))
                .setOnlyAlertOnce(!isNew)
                .build();
        nm.notify(NOTIFICATION_ID, notification);
    }
}
