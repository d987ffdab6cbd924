package com.ixrotix.app.calendar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Calendar;
import java.util.List;

/**
 * Shared helpers of the calendar screens: the time an intent asks for, the app's time zone and
 * first day of the week, date formatting, and switching between the calendar's views.
 */
final class CalendarIntentHelper {
    private CalendarIntentHelper() {
    }

    /**
     * The time an intent asks for: a .../time/<ms> data URI, else the beginTime extra, else now.
     */
    static long getTimeFromIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data != null) {
            List<String> path = data.getPathSegments();
            if (path.size() == 2 && path.get(0).equals("time")) {
                try {
                    return Long.parseLong(path.get(1));
                } catch (NumberFormatException e) {
                    // not a time: fall through
                }
            }
        }
        long time = intent == null ? -1 : intent.getLongExtra("beginTime", -1);
        return time > 0 ? time : System.currentTimeMillis();
    }

    /** The day an intent asks for, as the day screen's state. */
    static Time fromIntent(Intent intent) {
        Time t = new Time(Time.getCurrentTimezone());
        t.set(getTimeFromIntent(intent));
        return t;
    }

    /** The time zone the calendar shows times in; the refresher runs when it changes. */
    static String getTimeZone(Context context, Runnable refresher) {
        return CalendarPreferenceActivity.getPreferences(context).getString("timezone", Time.getCurrentTimezone());
    }

    static String formatMonthYear(Context context, Time time) {
        long millis = time.toMillis(true);
        return DateUtils.formatDateRange(context, millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    static String formatDateRange(Context context, long start, long end, int flags) {
        return DateUtils.formatDateRange(context, start, end, flags);
    }

    /** Calendar.SUNDAY..SATURDAY, from the settings or the locale. */
    static int getFirstDayOfWeek(Context context) {
        return CalendarPreferenceActivity.getPreferences(context).getInt("firstDayOfWeek",
                Calendar.getInstance().getFirstDayOfWeek());
    }

    /** Header column of a Saturday. */
    static boolean usesPrimaryColor(int column, int firstDayOfWeek) {
        return (column + firstDayOfWeek - Calendar.SUNDAY) % 7 == 6;
    }

    /** Header column of a Sunday. */
    static boolean usesSecondaryColor(int column, int firstDayOfWeek) {
        return (column + firstDayOfWeek - Calendar.SUNDAY) % 7 == 0;
    }

    /** Remembers the view just shown (CalendarApplication.activityNames index) as the start view. */
    static void notifyResumed(Context context, int viewIndex) {
        CalendarPreferenceActivity.getPreferences(context).edit()
                .putString("startView", CalendarApplication.activityNames[viewIndex]).apply();
    }

    static void updateNotifications(Context context, int viewIndex) {
        notifyResumed(context, viewIndex);
    }

    static void launchActivity(Context context, String className, long time) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(context, className);
        intent.putExtra("beginTime", time);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
}
