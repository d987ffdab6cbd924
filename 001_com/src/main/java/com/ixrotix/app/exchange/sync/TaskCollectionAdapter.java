package com.ixrotix.app.exchange.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.exchange.ExchangeUtils;

import ixrotix.data.TaskUris;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Syncs the account's tasks folder (mailbox type 67) with the tasks provider: dirty tasks go to
 * the server as adds, changes and deletes; the server's tasks come back into the provider.
 */
public class TaskCollectionAdapter extends AbstractCollectionAdapter {
    private static final String[] PROJECTION = {"_id", "serverId", "subject", "body", "complete",
            "dueDate", "startDate", "importance", "deleted"};

    public TaskCollectionAdapter(Mailbox mailbox, ExchangeUtils service) {
        super(mailbox, service);
    }

    @Override
    public String getCollectionName() {
        return "Tasks";
    }

    @Override
    public boolean isSyncable() {
        return ContentResolver.getIsSyncable(mAmAccount, TaskUris.CONTENT_URI.getAuthority()) > 0;
    }

    private static String utc(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    @Override
    Cursor queryLocalChanges() {
        return mContext.getContentResolver().query(TaskUris.CONTENT_URI, PROJECTION,
                "_sync_dirty=1", null, null);
    }

    /** A task deleted before the server had it is not sent. */
    @Override
    boolean isSent(Cursor c) {
        return !(c.getInt(8) == 1 && c.getString(1) == null);
    }

    @Override
    void writeChange(SyncWriter s, Cursor c) throws IOException {
        String serverId = c.getString(1);
        if (c.getInt(8) == 1) {
            s.start(9).data(13, serverId).end();
            return;
        }
        if (serverId == null) {
            s.start(7).data(12, Long.toString(c.getLong(0)));
        } else {
            s.start(8).data(13, serverId);
        }
        s.start(29);
        s.start(1098).data(1094, "1").data(1099, c.getString(3)).end();
        s.data(586, Integer.toString(c.getInt(4)));
        if (!c.isNull(5)) {
            s.data(588, utc(c.getLong(5))).data(589, utc(c.getLong(5)));
        }
        s.data(590, Integer.toString(c.isNull(7) ? 1 : c.getInt(7)));
        if (!c.isNull(6)) {
            s.data(606, utc(c.getLong(6))).data(607, utc(c.getLong(6)));
        }
        s.data(608, c.getString(2));
        s.end().end();
    }

    @Override
    ItemParser<?> newParser(InputStream is) {
        return new TaskParser(is);
    }

    @Override
    public void cleanup() {
        ContentResolver cr = mContext.getContentResolver();
        for (long id : sentIds) {
            ContentValues cv = new ContentValues();
            cv.put("_sync_dirty", 0);
            cr.update(ContentUris.withAppendedId(TaskUris.CONTENT_URI, id), cv, null, null);
            cr.delete(TaskUris.CONTENT_URI, "_id=? AND deleted=1", new String[] {Long.toString(id)});
        }
        super.cleanup();
    }

    private class TaskParser extends ItemParser<ContentValues> {
        TaskParser(InputStream in) {
            super(in);
        }

        @Override
        ContentValues newItem() {
            return new ContentValues();
        }

        @Override
        void added(long clientId, String serverId) {
            ContentValues ids = new ContentValues();
            ids.put("serverId", serverId);
            mContext.getContentResolver().update(ContentUris.withAppendedId(TaskUris.CONTENT_URI, clientId), ids, null, null);
        }

        @Override
        void delete(String serverId) {
            mContext.getContentResolver().delete(TaskUris.CONTENT_URI, "serverId=?", new String[] {serverId});
        }

        @Override
        void change(String serverId, ContentValues cv) {
            mContext.getContentResolver().update(TaskUris.CONTENT_URI, cv, "serverId=?", new String[] {serverId});
        }

        @Override
        void add(String serverId, ContentValues cv) {
            cv.put("serverId", serverId);
            mContext.getContentResolver().insert(TaskUris.CONTENT_URI, cv);
        }

        @Override
        void readData(ContentValues cv) throws IOException {
            switch (tag) {
                case 608: cv.put("subject", getValue()); break;
                case 586: cv.put("complete", getValueInt()); break;
                case 590: cv.put("importance", getValueInt()); break;
                case 588: cv.put("dueDate", MessageStreamParser.parseDate(getValue())); break;
                case 606: cv.put("startDate", MessageStreamParser.parseDate(getValue())); break;
                case 1098:
                    while (nextTag(1098) != END) {
                        if (tag == 1099) cv.put("body", getValue());
                        else skipTag();
                    }
                    break;
                default:
                    skipTag();
            }
        }
    }
}
