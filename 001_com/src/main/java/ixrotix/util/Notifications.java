package ixrotix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.ixrotix.app.core.Drawables;

/**
 * Posts a plain text notification under a tag and id; an ongoing one cannot be cleared by the user.
 */
public class Notifications {
    public static void show(Context context, boolean ongoing, PendingIntent contentIntent, String tag,
                            String title, String text, int id) {
        Notification notification = new Notification.Builder(context).setSmallIcon(Drawables.notificationIcon)
                .setContentTitle(title).setContentText(text).setContentIntent(contentIntent)
                .setOngoing(ongoing).setAutoCancel(!ongoing).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(tag, id, notification);
    }
}
