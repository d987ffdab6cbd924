package com.ixrotix.app.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ViewSwitcher;

/**
 * On a change of the time, date or time zone, shows the month again with its events.
 */
class TimeChangeReceiver extends BroadcastReceiver {
    private final MonthActivity activity;

    TimeChangeReceiver(MonthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.updateTitle(activity.currentTime);
        activity.refreshCurrentView();
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(IdRes.switcher);
        ((MonthView) switcher.getCurrentView()).reloadEvents();
    }
}
