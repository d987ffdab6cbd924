package com.ixrotix.app.calendar;

import android.database.ContentObserver;
import android.os.Handler;
import android.widget.ViewSwitcher;

/**
 * Reloads the shown month's events when the events change.
 */
class CalendarObserver extends ContentObserver {
    private final MonthActivity activity;

    CalendarObserver(MonthActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(IdRes.switcher);
        ((MonthView) switcher.getCurrentView()).reloadEvents();
    }
}
