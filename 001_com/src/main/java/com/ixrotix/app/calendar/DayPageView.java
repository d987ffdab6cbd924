package com.ixrotix.app.calendar;

import android.database.Cursor;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One page of the day screen: the date, then the day's events with their times.
 */
public class DayPageView extends LinearLayout implements DayPageState {
    private final CalendarActivity activity;
    private Time day;

    public DayPageView(CalendarActivity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
    }

    @Override
    public Time getState() {
        return day;
    }

    public void setDayState(Time state) {
        day = new Time(state);
        day.hour = 0;
        day.minute = 0;
        day.second = 0;
        day.normalize(true);
        long start = day.toMillis(true);
        Time end = new Time(day);
        end.monthDay++;
        long endMillis = end.normalize(true);

        removeAllViews();
        TextView header = new TextView(activity);
        header.setTextSize(18);
        header.setText(DateUtils.formatDateTime(activity, start,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        addView(header);

        Cursor c = ChoiceArrayResources.queryEvents(activity, start, endMillis);
        try {
            while (c != null && c.moveToNext()) {
                String when = c.getInt(4) == 1 ? "" : DateUtils.formatDateRange(activity, c.getLong(2),
                        c.isNull(3) ? c.getLong(2) : c.getLong(3), DateUtils.FORMAT_SHOW_TIME) + "  ";
                TextView row = new TextView(activity);
                row.setPadding(8, 8, 8, 8);
                row.setText(when + c.getString(1));
                addView(row);
            }
        } finally {
            if (c != null) c.close();
        }
    }
}
