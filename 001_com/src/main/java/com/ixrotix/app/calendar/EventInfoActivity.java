package com.ixrotix.app.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixrotix.app.Activity;
import ixrotix.data.AttendeeUris;
import ixrotix.data.EventUris;

/**
 * Shows an event (the intent's data is its URI). An invitation received as a calendar file can
 * be accepted, accepted tentatively or declined: accepting puts it into the calendar's events,
 * and the answer is broadcast (ixrotix.intent.action.ACTION_EVENT_RESPOND, extra "response"
 * 1, 2 or 3) for the mail screen that opened the file.
 */
public class EventInfoActivity extends Activity implements View.OnClickListener {
    private Uri eventUri;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        eventUri = getIntent().getData();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Cursor c = eventUri == null ? null : getContentResolver().query(eventUri, null, null, null, null);
        try {
            if (c == null || !c.moveToFirst()) {
                finish();
                return;
            }
            long start = c.getLong(c.getColumnIndex("dtstart"));
            long end = c.isNull(c.getColumnIndex("dtend")) ? start : c.getLong(c.getColumnIndex("dtend"));
            addText(layout, c.getString(c.getColumnIndex("title")));
            addText(layout, DateUtils.formatDateRange(this, start, end, DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY | (c.getInt(c.getColumnIndex("allDay")) == 1 ? 0 : DateUtils.FORMAT_SHOW_TIME)));
            addText(layout, c.getString(c.getColumnIndex("eventLocation")));
            addText(layout, c.getString(c.getColumnIndex("description")));
        } finally {
            if (c != null) c.close();
        }
        if (eventUri.getPathSegments().get(0).equals(EventUris.INVITATIONS_URI.getLastPathSegment())) {
            int[] labels = {StringRes.calendar_accept, StringRes.calendar_tentative, StringRes.calendar_decline};
            for (int i = 0; i < labels.length; i++) {
                Button button = new Button(this);
                button.setText(labels[i]);
                button.setTag(i + 1);
                button.setOnClickListener(this);
                layout.addView(button);
            }
        }
        setContentView(layout);
    }

    private void addText(LinearLayout layout, String text) {
        if (text != null && text.length() > 0) {
            TextView view = new TextView(this);
            view.setText(text);
            view.setPadding(8, 8, 8, 8);
            layout.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        int response = (Integer) v.getTag();
        if (response != 3) {
            Cursor c = getContentResolver().query(eventUri, null, null, null, null);
            try {
                if (c != null && c.moveToFirst()) {
                    ContentValues event = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, event);
                    event.remove("_id");
                    event.put("selfAttendeeStatus", response == 1 ? 1 : 4);
                    Uri added = getContentResolver().insert(EventUris.CONTENT_URI, event);
                    // The attendees go with the event
                    ContentValues attendees = new ContentValues();
                    attendees.put("event_id", ContentUris.parseId(added));
                    getContentResolver().update(AttendeeUris.CONTENT_URI, attendees, "event_id=?",
                            new String[] {Long.toString(ContentUris.parseId(eventUri))});
                }
            } finally {
                if (c != null) c.close();
            }
        }
        getContentResolver().delete(eventUri, null, null);
        sendBroadcast(new Intent("ixrotix.intent.action.ACTION_EVENT_RESPOND").putExtra("response", response));
        finish();
    }
}
