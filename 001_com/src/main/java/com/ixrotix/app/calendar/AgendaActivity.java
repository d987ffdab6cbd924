package com.ixrotix.app.calendar;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Calendar;

import ixrotix.app.ListActivity;

/**
 * The agenda: the events from the chosen day on, with their dates.
 */
public class AgendaActivity extends ListActivity {
    private Cursor cursor;

    /** Index of this view in CalendarApplication.activityNames. */
    int viewIndex() {
        return 1;
    }

    /** The end of the shown range for the given start. */
    long rangeEnd(long start) {
        return Long.MAX_VALUE;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        long start = CalendarIntentHelper.getTimeFromIntent(getIntent());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(start);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        start = day.getTimeInMillis();
        cursor = ChoiceArrayResources.queryEvents(this, start, rangeEnd(start));
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[] {"title", "dtstart"}, new int[] {android.R.id.text1, android.R.id.text2});
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int column) {
                if (column != 2) {
                    return false;
                }
                ((TextView) view).setText(DateUtils.formatDateTime(AgendaActivity.this, c.getLong(2),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                                | (c.getInt(4) == 1 ? 0 : DateUtils.FORMAT_SHOW_TIME)));
                return true;
            }
        });
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalendarIntentHelper.notifyResumed(this, viewIndex());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }
}
