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
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
public class CalendarCollectionAdapter extends AbstractSyncAdapter {
    private static final String[] PROJECTION = {"_id", "title", "eventLocation", "description", "dtstart",
            "dtend", "allDay"};
    private final ArrayList<Long> sentIds = new ArrayList<Long>();
    private boolean moreAvailable;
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

    @Override
    public boolean hasMoreAvailable() {
        return moreAvailable;
    }

    @Override
    public void sendSyncOptions(Double protocolVersion, SyncWriter s) throws IOException {
        s.tag(19).data(21, "25");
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
    public boolean sendLocalChanges(SyncWriter s) throws IOException {
        sentIds.clear();
        Cursor c = mContext.getContentResolver().query(EventUris.EVENTS, PROJECTION,
                "calendar_id=? AND _sync_local_id IS NULL", new String[] {Long.toString(calendarId())}, null);
        try {
            while (c != null && c.moveToNext()) {
                if (sentIds.isEmpty()) {
                    s.start(22);
                }
                sentIds.add(c.getLong(0));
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
        } finally {
            if (c != null) c.close();
        }
        if (!sentIds.isEmpty()) s.end();
        return false;
    }

    @Override
    public boolean parse(InputStream is) throws IOException {
        EventParser parser = new EventParser(is);
        try {
            parser.parseResponse();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        return moreAvailable;
    }

    /** The staged events go into the calendar. */
    @Override
    public void cleanup() {
        sentIds.clear();
        if (staged) {
            staged = false;
            mContext.sendBroadcast(new Intent(mContext, CalendarSyncCompleteReceiver.class));
        }
    }

    private class EventParser extends WbxmlDecoder {
        EventParser(InputStream in) {
            super(in);
        }

        @Override
        public boolean parseResponse() throws IOException {
            moreAvailable = false;
            if (nextTag(0) != 5) {
                throw new WbxmlException(this);
            }
            readLevel(5);
            return moreAvailable;
        }

        private void readLevel(int parent) throws IOException {
            while (nextTag(parent) != END) {
                switch (tag) {
                    case 28:
                    case 15:
                    case 22:
                    case 6:
                        readLevel(tag);
                        break;
                    case 11:
                        ContentValues cv = new ContentValues();
                        mMailbox.syncKey = getValue();
                        cv.put("syncKey", mMailbox.syncKey);
                        mMailbox.update(mContext, cv);
                        break;
                    case 14:
                        int status = getValueInt();
                        if (status != 1) throw new IOException("Sync status " + status);
                        break;
                    case 20:
                        getValue();
                        moreAvailable = true;
                        break;
                    case 7:
                    case 8:
                    case 9:
                        readItem(tag, parent == 6);
                        break;
                    default:
                        skipTag();
                }
            }
        }

        private void readItem(int command, boolean response) throws IOException {
            String serverId = null;
            String clientId = null;
            ContentValues cv = new ContentValues();
            while (nextTag(command) != END) {
                if (tag == 13) {
                    serverId = getValue();
                } else if (tag == 12) {
                    clientId = getValue();
                } else if (tag == 29) {
                    readData(cv);
                } else {
                    skipTag();
                }
            }
            ContentResolver cr = mContext.getContentResolver();
            String[] byServerId = {Long.toString(calendarId()), serverId};
            if (response) {
                if (command == 7 && clientId != null && serverId != null) {
                    ContentValues ids = new ContentValues();
                    ids.put("_sync_id", serverId);
                    ids.put("_sync_local_id", serverId);
                    cr.update(ContentUris.withAppendedId(EventUris.EVENTS, Long.parseLong(clientId)), ids, null, null);
                }
            } else if (command == 9) {
                cr.delete(EventUris.EVENTS, "calendar_id=? AND _sync_local_id=?", byServerId);
            } else if (command == 8) {
                cr.update(EventUris.EVENTS, cv, "calendar_id=? AND _sync_local_id=?", byServerId);
            } else {
                cv.put("calendar_id", calendarId());
                cv.put("_sync_id", serverId);
                cv.put("_sync_local_id", serverId);
                cv.put("timezone", "UTC");
                cr.insert(EventUris.SYNC_EVENTS, cv);
                staged = true;
            }
        }

        private void readData(ContentValues cv) throws IOException {
            while (nextTag(29) != END) {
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
}
