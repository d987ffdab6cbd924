package ixrotix.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import ixrotix.app.SecureSharedPreferences;
import ixrotix.util.PreferencesConstants;

import java.util.Calendar;

/**
 * Controls when notifications are triggered to the end user based on when they last occurred
 */
public class NotificationTimer {
    public static final Uri notificationUri  = Uri.parse("content://ixrotix.provider.notification");

    /**
     * <p>Returns true if it's been long enough since the last notification that
     * they should be shown another. The notificationType parameter is a simple
     * string, whatever the calling code wants to represent their notification.
     * (e.g. "low_battery")
     *
     * <p>The minimum time between notifications is controlled by the setting
     * for com.ixrotix.app.etpsettings.notification_frequency (default is 1)
     * and determines how many minutes since the last notification.
     * @param context
     * @param notificationType
     * @return whether another notification may be shown
     */
    public static boolean isNotificationDue(Context context, String notificationType)
    {
        SharedPreferences prefs = new SecureSharedPreferences(context, PreferencesConstants.preferencesName, Context.MODE_PRIVATE);

        Calendar c = Calendar.getInstance();
        // The setting is read as whole minutes and parsed with Integer.parseInt, so a non-numeric
        // value throws NumberFormatException. The default "1" gives 60000 ms.
        int frequency = Integer.parseInt(SettingsStore.getString(context, "com.ixrotix.app.etpsettings.notification_frequency", "1"));

        // A type that was never recorded reads as 0, so the elapsed time is the whole epoch time
        // and the first check for that type is due.
        long notificationDate = prefs.getLong(notificationType, 0);
        long now = c.getTimeInMillis();

        // The limit is computed in int and is strict. For example, frequency 5 gives 300000 ms, so
        // exactly five minutes is not yet due. It stays exact only up to 35791 minutes.
        return ((now - notificationDate) > (frequency * 60 * 1000));
    }

    /**
     * Stores the current time in milliseconds as the last time a notification of notificationType was sent
     * @param context
     * @param notificationType
     */
    public static void recordNotification(Context context, String notificationType) {
        SharedPreferences prefs = new SecureSharedPreferences(context, PreferencesConstants.preferencesName, Context.MODE_PRIVATE);
        Calendar c = Calendar.getInstance();
        // commit() writes synchronously, so a following isNotificationDue call sees this time.
        prefs.edit().putLong(notificationType, c.getTimeInMillis()).commit();
    }
}
