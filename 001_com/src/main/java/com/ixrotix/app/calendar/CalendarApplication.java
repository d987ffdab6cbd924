package com.ixrotix.app.calendar;

/**
 * The calendar's views by index, as the start-view preference and LaunchActivity name them:
 * 0 month, 1 agenda, 2 day, 3 week.
 */
public final class CalendarApplication {
    public static final String[] activityNames = {
        MonthActivity.class.getName(),
        AgendaActivity.class.getName(),
        DayActivity.class.getName(),
        WeekActivity.class.getName(),
    };

    private CalendarApplication() {
    }
}
