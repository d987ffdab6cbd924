package com.ixrotix.app.calendar;

/**
 * Runs when the calendar's time zone may have changed: shows the month title again in it.
 */
class SettingsUris implements Runnable {
    private final MonthActivity activity;

    SettingsUris(MonthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.currentTime != null) {
            activity.updateTitle(activity.currentTime);
        }
    }
}
