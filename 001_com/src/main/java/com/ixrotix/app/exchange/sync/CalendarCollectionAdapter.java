package com.ixrotix.app.exchange.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.exchange.CalendarSyncCompleteReceiver;
import com.ixrotix.app.exchange.ExchangeUtils;

import ixrotix.data.CalendarUris;
import ixrotix.data.EventUris;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Syncs the account's calendar folder (mailbox type 65) with the calendar provider: the server's
 * new events are staged in sync_events, which CalendarSyncCompleteReceiver moves into the
 * calendar; its changes and deletes apply to the events. Events made in the app in the account's
 * calendar (no _sync_local_id yet) go to the server as adds and take the server id as
 * _sync_local_id.
 */
public class CalendarCollectionAdapter extends AbstractCollectionAdapter {
    private static final String[] PROJECTION = {"_id", "title", "eventLocation", "description", "dtstart",
            "dtend", "allDay"};
    private boolean staged;

    public CalendarCollectionAdapter(Mailbox mailbox, ExchangeUtils service) {
        super(mailbox, service);
    }

    @Override
    public String getCollectionName() {
        return "Calendar";
    }

    @Override
    public boolean isSyncable() {
        return ContentResolver.getIsSyncable(mAmAccount, EventUris.CONTENT_URI.getAuthority()) > 0;
    }

    /** The account's calendar, which FolderSync made for this folder. */
    private long calendarId() {
        Cursor c = mContext.getContentResolver().query(CalendarUris.CONTENT_URI, new String[] {"_id"},
                "name=? AND _sync_account=?", new String[] {mMailbox.serverId, mAccount.mEmailAddress}, null);
        try {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            if (c != null) c.close();
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static long parseTime(String value) {
        try {
            return format().parse(value).getTime();
        } catch (ParseException e) {
            return MessageStreamParser.parseDate(value);
        }
    }

    @Override
    Cursor queryLocalChanges() {
        return mContext.getContentResolver().query(EventUris.EVENTS, PROJECTION,
                "calendar_id=? AND _sync_local_id IS NULL", new String[] {Long.toString(calendarId())}, null);
    }

    @Override
    void writeChange(SyncWriter s, Cursor c) throws IOException {
        s.start(7).data(12, Long.toString(c.getLong(0))).start(29);
        s.data(262, Integer.toString(c.getInt(6)));
        s.data(295, format().format(new Date(c.getLong(4))));
        s.data(274, format().format(new Date(c.isNull(5) ? c.getLong(4) : c.getLong(5))));
        if (!c.isNull(2)) {
            s.data(279, c.getString(2));
        }
        if (!c.isNull(3)) {
            s.start(1098).data(1094, "1").data(1099, c.getString(3)).end();
        }
        s.data(294, c.getString(1));
        s.end().end();
    }

    @Override
    ItemParser<?> newParser(InputStream is) {
        return new EventParser(is);
    }

    /** The staged events go into the calendar. */
    @Override
    public void cleanup() {
        super.cleanup();
        if (staged) {
            staged = false;
            mContext.sendBroadcast(new Intent(mContext, CalendarSyncCompleteReceiver.class));
        }
    }

    private class EventParser extends ItemParser<ContentValues> {
        EventParser(InputStream in) {
            super(in);
        }

        @Override
        ContentValues newItem() {
            return new ContentValues();
        }

        @Override
        void added(long clientId, String serverId) {
            ContentValues ids = new ContentValues();
            ids.put("_sync_id", serverId);
            ids.put("_sync_local_id", serverId);
            mContext.getContentResolver().update(ContentUris.withAppendedId(EventUris.EVENTS, clientId), ids, null, null);
        }

        @Override
        void delete(String serverId) {
            mContext.getContentResolver().delete(EventUris.EVENTS, "calendar_id=? AND _sync_local_id=?",
                    new String[] {Long.toString(calendarId()), serverId});
        }

        @Override
        void change(String serverId, ContentValues cv) {
            mContext.getContentResolver().update(EventUris.EVENTS, cv, "calendar_id=? AND _sync_local_id=?",
                    new String[] {Long.toString(calendarId()), serverId});
        }

        @Override
        void add(String serverId, ContentValues cv) {
            cv.put("calendar_id", calendarId());
            cv.put("_sync_id", serverId);
            cv.put("_sync_local_id", serverId);
            cv.put("timezone", "UTC");
            mContext.getContentResolver().insert(EventUris.SYNC_EVENTS, cv);
            staged = true;
        }

        @Override
        void readData(ContentValues cv) throws IOException {
            switch (tag) {
                case 294: cv.put("title", getValue()); break;
                case 279: cv.put("eventLocation", getValue()); break;
                case 295: cv.put("dtstart", parseTime(getValue())); break;
                case 274: cv.put("dtend", parseTime(getValue())); break;
                case 262: cv.put("allDay", getValueInt()); break;
                case 281: cv.put("organizer", getValue()); break;
                case 1098:
                    while (nextTag(1098) != END) {
                        if (tag == 1099) cv.put("description", getValue());
                        else skipTag();
                    }
                    break;
                default:
                    skipTag();
            }
        }
    }
}
