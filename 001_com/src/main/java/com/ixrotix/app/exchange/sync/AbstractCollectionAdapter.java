package com.ixrotix.app.exchange.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.exchange.ExchangeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;

/**
 * Syncs a folder of items that are not mail (tasks, calendar, contacts): the local changes go to
 * the server as one Commands element, and the server's answer is read for its sync key, status,
 * more-available and the adds, changes and deletes, which the folder's ItemParser applies.
 */
public abstract class AbstractCollectionAdapter extends AbstractSyncAdapter {
    /** The local ids sent in the last request. */
    final ArrayList<Long> sentIds = new ArrayList<Long>();
    private boolean moreAvailable;

    public AbstractCollectionAdapter(Mailbox mailbox, ExchangeUtils service) {
        super(mailbox, service);
    }

    @Override
    public boolean hasMoreAvailable() {
        return moreAvailable;
    }

    @Override
    public void sendSyncOptions(Double protocolVersion, SyncWriter s) throws IOException {
        s.tag(19).data(21, "25");
    }

    /** The local items to send; column 0 is the item's _id. */
    abstract Cursor queryLocalChanges();

    /** Whether the item under the cursor goes to the server. */
    boolean isSent(Cursor c) {
        return true;
    }

    /** Writes the add, change or delete of the item under the cursor. */
    abstract void writeChange(SyncWriter s, Cursor c) throws IOException;

    @Override
    public boolean sendLocalChanges(SyncWriter s) throws IOException {
        sentIds.clear();
        Cursor c = queryLocalChanges();
        try {
            while (c != null && c.moveToNext()) {
                if (!isSent(c)) {
                    continue;
                }
                if (sentIds.isEmpty()) {
                    s.start(22);
                }
                sentIds.add(c.getLong(0));
                writeChange(s, c);
            }
        } finally {
            if (c != null) c.close();
        }
        if (!sentIds.isEmpty()) s.end();
        return false;
    }

    abstract ItemParser<?> newParser(InputStream is);

    @Override
    public boolean parse(InputStream is) throws IOException {
        ItemParser<?> parser = newParser(is);
        try {
            parser.parseResponse();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        return moreAvailable;
    }

    @Override
    public void cleanup() {
        sentIds.clear();
    }

    /** Reads the server's answer; T holds what one item's ApplicationData carries. */
    abstract class ItemParser<T> extends WbxmlDecoder {
        /** Saved only once the answer's commands are done, so a broken answer is fetched again. */
        private String newSyncKey;

        ItemParser(InputStream in) {
            super(in);
        }

        abstract T newItem();

        /** Reads the current child of the item's ApplicationData into the item. */
        abstract void readData(T item) throws IOException;

        /** The server took the item sent as an add under the local id. */
        abstract void added(long clientId, String serverId);

        abstract void add(String serverId, T item);

        abstract void change(String serverId, T item);

        abstract void delete(String serverId);

        /** Called when the whole answer has been read; a failure keeps the old sync key. */
        void done() throws IOException {
        }

        @Override
        public boolean parseResponse() throws IOException {
            moreAvailable = false;
            if (nextTag(0) != 5) {
                throw new WbxmlException(this);
            }
            readLevel(5);
            done();
            if (newSyncKey != null) {
                mMailbox.syncKey = newSyncKey;
                ContentValues cv = new ContentValues();
                cv.put("syncKey", newSyncKey);
                mMailbox.update(mContext, cv);
            }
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
                        newSyncKey = getValue();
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
            T item = newItem();
            while (nextTag(command) != END) {
                if (tag == 13) {
                    serverId = getValue();
                } else if (tag == 12) {
                    clientId = getValue();
                } else if (tag == 29) {
                    while (nextTag(29) != END) {
                        readData(item);
                    }
                } else {
                    skipTag();
                }
            }
            if (response) {
                if (command == 7 && clientId != null && serverId != null) {
                    added(Long.parseLong(clientId), serverId);
                }
            } else if (command == 9) {
                delete(serverId);
            } else if (command == 8) {
                change(serverId, item);
            } else {
                add(serverId, item);
            }
        }
    }
}
