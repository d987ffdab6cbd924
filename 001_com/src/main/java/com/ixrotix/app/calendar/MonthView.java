package com.ixrotix.app.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A month as six weeks of day cells, each with its day number and the titles of its events.
 * Tapping a day selects it; tapping the selected day opens it in the detailed view.
 */
public class MonthView extends LinearLayout implements View.OnClickListener {
    private final MonthActivity activity;
    private final TextView[] cells = new TextView[42];
    private final long[] cellStart = new long[42];
    private Time selected = new Time();
    private Time firstOfMonth = new Time();
    private int selectionMode = 0;
    private String detailedView = CalendarPreferenceActivity.DEFAULT_DETAILED_VIEW;
    private long eventsLoadedFor = -1;
    private List<Object[]> events = new ArrayList<Object[]>();

    public MonthView(Context context, MonthActivity activity) {
        super(context);
        this.activity = activity;
        setOrientation(VERTICAL);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int day = 0; day < 7; day++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                cell.setTag(week * 7 + day);
                cell.setOnClickListener(this);
                cells[week * 7 + day] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setSelectedTime(Time time) {
        selected = new Time(time);
        firstOfMonth = new Time(time);
        firstOfMonth.monthDay = 1;
        firstOfMonth.hour = 0;
        firstOfMonth.minute = 0;
        firstOfMonth.second = 0;
        firstOfMonth.normalize(true);
    }

    public Time getDisplayedTime() {
        return firstOfMonth;
    }

    public long getSelectedTimeInMillis() {
        return selected.toMillis(true);
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public void setDetailedView(String className) {
        detailedView = className;
    }

    public void updatePreferences() {
        refresh();
    }

    public void clearSelectedEvents() {
        selectionMode = 0;
    }

    public void pause() {
    }

    /** The first day shown: the week start on or before the first of the month. */
    private Time gridStart() {
        Time start = new Time(firstOfMonth);
        int offset = (firstOfMonth.weekDay + 7 - (activity.getFirstDayOfWeek() - 1)) % 7;
        start.monthDay -= offset;
        start.normalize(true);
        return start;
    }

    public void reloadEvents() {
        Time start = gridStart();
        Time end = new Time(start);
        end.monthDay += 42;
        eventsLoadedFor = firstOfMonth.toMillis(true);
        activity.calendarLoader.load(this, start.toMillis(true), end.normalize(true));
    }

    void setEvents(long start, List<Object[]> loaded) {
        events = loaded;
        refresh();
    }

    /** Shows the cells again; loads the month's events first if they aren't yet. */
    public void refresh() {
        if (eventsLoadedFor != firstOfMonth.toMillis(true)) {
            reloadEvents();
        }
        Time day = gridStart();
        for (int i = 0; i < 42; i++) {
            long begin = day.toMillis(true);
            Time next = new Time(day);
            next.monthDay++;
            long end = next.normalize(true);
            cellStart[i] = begin;
            StringBuilder text = new StringBuilder(Integer.toString(day.monthDay));
            for (Object[] event : events) {
                long eventStart = (Long) event[0];
                long eventEnd = (Long) event[1];
                if (eventStart < end && (eventEnd > begin || eventStart >= begin)) {
                    text.append('\n').append(event[2]);
                }
            }
            TextView cell = cells[i];
            cell.setText(text);
            boolean isSelected = day.year == selected.year && day.yearDay == selected.yearDay;
            cell.setBackgroundColor(isSelected ? 0xFFBBDEFB : Color.WHITE);
            cell.setTextColor(day.month == firstOfMonth.month ? Color.BLACK : Color.GRAY);
            day = next;
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        Time day = new Time(selected.timezone);
        day.set(cellStart[index]);
        if (day.year == selected.year && day.yearDay == selected.yearDay) {
            CalendarIntentHelper.launchActivity(activity, detailedView, cellStart[index]);
        } else if (day.month != firstOfMonth.month) {
            activity.setTime(day, true);
        } else {
            selected = day;
            refresh();
        }
    }
}
