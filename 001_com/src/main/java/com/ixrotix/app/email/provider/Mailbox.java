/*
 * Holds one mailbox row and finds mailboxes by id, by account and type, or by type alone. Reads go
 * through PROJECTION, whose column order populateFromCursor relies on, and toContentValues writes
 * the same columns minus _id. getMailboxByAccountAndType chains findMailboxIdForAccount and
 * getMailboxById, and a() wraps getMailboxById to also fill k and l. Each lookup closes its cursor
 * and reports not found as -1 for ids and null for objects.
 */
package com.ixrotix.app.email.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.util.EtpLog;

public final class Mailbox extends EmailContent {
    public static final Uri CONTENT_URI;
    public static final Uri ADD_TO_FIELD_URI;
    /**
     * Order matters: populateFromCursor reads by position, so adding or moving a column means
     * changing its indexes too.
     */
    public static final String[] PROJECTION = new String[]{"_id", "displayName", "serverId", "parentServerId", "accountKey", "type", "delimiter", "syncKey", "syncLookback", "syncInterval", "syncTime", "unreadCount", "flagVisible", "flags", "visibleLimit", "syncStatus"};
    public String displayName;
    public String serverId;
    public String parentServerId;
    public long accountKey;
    public int type;
    public int delimiter;
    public String syncKey;
    public int syncLookback;
    public int syncInterval;
    public long syncTime;
    public int unreadCount;
    /**
     * Stored as an integer; only the value 1 reads back as true.
     */
    public boolean flagVisible;
    public int flags;
    public int visibleLimit;
    public String syncStatus;

    /**
     * New mailboxes start visible and bound to CONTENT_URI.
     */
    public Mailbox() {
        this.flagVisible = true;
        this.baseUri = CONTENT_URI;
    }


    @Override
    public EmailContent fromCursor(Cursor c) {
        return this.populateFromCursor(c);
    }

    /**
     * Index i reads PROJECTION[i] for 0 through 15, so the cursor must come from a query using
     * PROJECTION.
     */
    public Mailbox populateFromCursor(Cursor c) {
        this.baseUri = CONTENT_URI;
        this.id = c.getLong(0);
        this.displayName = c.getString(1);
        this.serverId = c.getString(2);
        this.parentServerId = c.getString(3);
        this.accountKey = c.getLong(4);
        this.type = c.getInt(5);
        this.delimiter = c.getInt(6);
        this.syncKey = c.getString(7);
        this.syncLookback = c.getInt(8);
        this.syncInterval = c.getInt(9);
        this.syncTime = c.getLong(10);
        this.unreadCount = c.getInt(11);
        this.flagVisible = c.getInt(12) == 1;
        this.flags = c.getInt(13);
        this.visibleLimit = c.getInt(14);
        this.syncStatus = c.getString(15);
        return this;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("displayName", this.displayName);
        values.put("serverId", this.serverId);
        values.put("parentServerId", this.parentServerId);
        values.put("accountKey", this.accountKey);
        values.put("type", this.type);
        values.put("delimiter", this.delimiter);
        values.put("syncKey", this.syncKey);
        values.put("syncLookback", this.syncLookback);
        values.put("syncInterval", this.syncInterval);
        values.put("syncTime", this.syncTime);
        values.put("unreadCount", this.unreadCount);
        values.put("flagVisible", this.flagVisible);
        values.put("flags", this.flags);
        values.put("visibleLimit", this.visibleLimit);
        values.put("syncStatus", this.syncStatus);
        return values;
    }

    /**
     * Returns null when the cursor is null or has no row; the finally block closes the cursor even
     * on that early return.
     */
    public static Mailbox getMailboxById(Context context, long mailboxId) {
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, mailboxId);
        Cursor c = context.getContentResolver().query(uri, PROJECTION, null, null, null);

        Mailbox mailbox;
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }

            mailbox = (Mailbox) EmailContent.getContent(c, Mailbox.class);
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return mailbox;
    }

    /**
     * Returns the id of a mailbox of the given type in the given account, or -1. No sort order is
     * given, so with several matches the first row returned wins.
     */
    public static long findMailboxIdForAccount(Context context, long accountId, int type) {
        long mlbox = -1L;
        String[] selectionArgs = new String[]{Long.toString((long) type), Long.toString(accountId)};
        Cursor c = context.getContentResolver().query(CONTENT_URI, ID_COLUMN_PROJECTION, "type=? and accountKey=?", selectionArgs, null);

        try {
            if (c != null && c.moveToFirst()) {
                mlbox = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return mlbox;
    }

    /**
     * Like findMailboxIdForAccount but across all accounts, so when several accounts hold that
     * type the result is whichever row comes first.
     */
    public static long findMailboxIdByType(Context context, int type) {
        long mlbox = -1L;
        String[] selectionArgs = new String[] {Long.toString(type)};
        Cursor c = context.getContentResolver().query(CONTENT_URI, ID_COLUMN_PROJECTION, "type=?", selectionArgs, null);

        try {
            if (c != null && c.moveToFirst()) {
                mlbox = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }

        }

        return mlbox;
    }

    /**
     * Returns null without a second query when no mailbox matches; otherwise it loads the full
     * row. The info log records the lookup and its result on every call.
     */
    public static Mailbox getMailboxByAccountAndType(Context context, long accountId, int type) {
        Object mlbox = null;
        long mlboxID = findMailboxIdForAccount(context, accountId, type);
        EtpLog.info("ETPXXX", "accountId=" + accountId + " type=" + type + " mailboxId=" + mlboxID);
        if(mlboxID != -1L) {
            mlbox = getMailboxById(context, mlboxID);
        }

        return (Mailbox)mlbox;
    }

    static {
        // Both URIs extend EmailContent.BASE_URI.
        CONTENT_URI = Uri.parse(EmailContent.BASE_URI + "/mailbox");
        ADD_TO_FIELD_URI = Uri.parse(EmailContent.BASE_URI + "/mailboxIdAddToField");
    }



    /** The account and the type, under the names MessageListFragment reads (set by a()). */
    public long k;
    public int l;

    /** The mailbox, or null; as MessageListFragment loads it. */
    public static Mailbox a(Context context, long mailboxId) {
        Mailbox mailbox = getMailboxById(context, mailboxId);
        // Only a found mailbox gets k and l, copied once from accountKey and type; later changes
        // to those fields are not carried over.
        if (mailbox != null) {
            mailbox.k = mailbox.accountKey;
            mailbox.l = mailbox.type;
        }
        return mailbox;
    }
}
