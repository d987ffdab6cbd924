package com.ixrotix.app.calendar;

import android.content.Context;
import android.database.Cursor;

import ixrotix.data.EventUris;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the events of a month view on a background thread and hands them to the view on the UI
 * thread. Runs between start and stop.
 */
class ChoiceArrayResources {
    static final String[] EVENT_PROJECTION = {"_id", "title", "dtstart", "dtend", "allDay"};

    private final MonthActivity activity;
    private ExecutorService executor;

    ChoiceArrayResources(MonthActivity activity) {
        this.activity = activity;
    }

    /** The events that overlap [start, end), by start time. */
    static Cursor queryEvents(Context context, long start, long end) {
        return context.getContentResolver().query(EventUris.CONTENT_URI, EVENT_PROJECTION,
                "dtstart<CAST(? AS INTEGER) AND (COALESCE(dtend, dtstart)>CAST(? AS INTEGER)"
                        + " OR dtstart>=CAST(? AS INTEGER))",
                new String[] {Long.toString(end), Long.toString(start), Long.toString(start)},
                "dtstart");
    }

    synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Loads the events of [start, end) for the view, as {start, end, title} rows. */
    synchronized void load(final MonthView view, final long start, final long end) {
        start();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Object[]> events = new ArrayList<Object[]>();
                Cursor c = queryEvents(activity, start, end);
                try {
                    while (c != null && c.moveToNext()) {
                        long begin = c.getLong(2);
                        events.add(new Object[] {begin, c.isNull(3) ? begin : c.getLong(3), c.getString(1)});
                    }
                } finally {
                    if (c != null) c.close();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setEvents(start, events);
                    }
                });
            }
        });
    }
}
