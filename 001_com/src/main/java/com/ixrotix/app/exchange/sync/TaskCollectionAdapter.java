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
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Syncs the account's tasks folder (mailbox type 67) with the tasks provider: dirty tasks go to
 * the server as adds, changes and deletes; the server's tasks come back into the provider.
 */
public class TaskCollectionAdapter extends AbstractSyncAdapter {
    private static final String[] PROJECTION = {"_id", "serverId", "subject", "body", "complete",
            "dueDate", "startDate", "importance", "deleted"};
    private final ArrayList<Long> sentIds = new ArrayList<Long>();
    private boolean moreAvailable;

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

    @Override
    public boolean hasMoreAvailable() {
        return moreAvailable;
    }

    @Override
    public void sendSyncOptions(Double protocolVersion, SyncWriter s) throws IOException {
        s.tag(19).data(21, "25");
    }

    private static String utc(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    @Override
    public boolean sendLocalChanges(SyncWriter s) throws IOException {
        sentIds.clear();
        Cursor c = mContext.getContentResolver().query(TaskUris.CONTENT_URI, PROJECTION,
                "_sync_dirty=1", null, null);
        boolean first = true;
        try {
            while (c != null && c.moveToNext()) {
                String serverId = c.getString(1);
                boolean deleted = c.getInt(8) == 1;
                if (deleted && serverId == null) {
                    continue;
                }
                if (first) {
                    s.start(22);
                    first = false;
                }
                sentIds.add(c.getLong(0));
                if (deleted) {
                    s.start(9).data(13, serverId).end();
                    continue;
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
        } finally {
            if (c != null) c.close();
        }
        if (!first) s.end();
        return false;
    }

    @Override
    public boolean parse(InputStream is) throws IOException {
        TaskParser parser = new TaskParser(is);
        try {
            parser.parseResponse();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        return moreAvailable;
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
        sentIds.clear();
    }

    private class TaskParser extends WbxmlDecoder {
        TaskParser(InputStream in) {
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
            String[] byServerId = {serverId};
            if (response) {
                if (command == 7 && clientId != null && serverId != null) {
                    ContentValues ids = new ContentValues();
                    ids.put("serverId", serverId);
                    cr.update(ContentUris.withAppendedId(TaskUris.CONTENT_URI, Long.parseLong(clientId)), ids, null, null);
                }
            } else if (command == 9) {
                cr.delete(TaskUris.CONTENT_URI, "serverId=?", byServerId);
            } else if (command == 8) {
                cr.update(TaskUris.CONTENT_URI, cv, "serverId=?", byServerId);
            } else {
                cv.put("serverId", serverId);
                cr.insert(TaskUris.CONTENT_URI, cv);
            }
        }

        private void readData(ContentValues cv) throws IOException {
            while (nextTag(29) != END) {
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
}
