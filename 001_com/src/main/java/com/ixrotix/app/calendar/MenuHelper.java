package com.ixrotix.app.calendar;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The options menu of the calendar views: today, a new task, the task list and the settings.
 */
final class MenuHelper {
    private static final int MENU_TODAY = 1;
    private static final int MENU_NEW_TASK = 2;
    private static final int MENU_TASKS = 3;
    private static final int MENU_SETTINGS = 4;

    private MenuHelper() {
    }

    static void createOptionsMenu(Menu menu) {
        menu.add(0, MENU_TODAY, 0, StringRes.calendar_today);
        menu.add(0, MENU_NEW_TASK, 0, StringRes.calendar_new_task);
        menu.add(0, MENU_TASKS, 0, StringRes.calendar_task_list);
        menu.add(0, MENU_SETTINGS, 0, StringRes.calendar_settings);
    }

    static void prepareOptionsMenu(Activity activity, Menu menu) {
    }

    static boolean handleOptionsItem(Activity activity, MenuItem item, DateChangeListener listener) {
        switch (item.getItemId()) {
            case MENU_TODAY:
                Time now = new Time(CalendarIntentHelper.getTimeZone(activity, null));
                now.setToNow();
                listener.setTime(now, true);
                return true;
            case MENU_NEW_TASK:
                activity.startActivity(new Intent(Intent.ACTION_EDIT).setClassName(activity, EditTask.class.getName()));
                return true;
            case MENU_TASKS:
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setClassName(activity, TaskActivity.class.getName()));
                return true;
            case MENU_SETTINGS:
                activity.startActivity(new Intent().setClassName(activity, CalendarPreferenceActivity.class.getName()));
                return true;
            default:
                return false;
        }
    }
}
