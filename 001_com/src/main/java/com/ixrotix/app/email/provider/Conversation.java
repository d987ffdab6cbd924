/*
 * Maps one conversation row to fields and back, and groups messages into conversations by subject
 * within a mailbox. findOrCreateConversation strips repeated re:/fwd: prefixes from a message's
 * subject. It then reuses the row with that clean subject and mailboxKey, or inserts one with
 * zeroed counters. updateLatestMessageId and Message2's batched conversation update set
 * latestMsgId only when the row's timestamp equals the message's, so the newest message wins.
 * getMessageIdSet goes the other way, from conversation ids to message row ids.
 */
package com.ixrotix.app.email.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixrotix.app.email.ActivityUtils;

import ixrotix.util.EtpLog;

import java.util.HashSet;

public final class Conversation extends EmailContent {
    public static final Uri CONTENT_URI;
    /**
     * Lower-cased subject with leading re:/fwd: prefixes removed; together with mailboxKey it is
     * the lookup key in findOrCreateConversation.
     */
    public String cleanSubject;
    public String snippet;
    public String fromList;
    public String displayName;
    public long timestamp;
    public int messageCount;
    /**
     * Row id of the newest message, kept in step with timestamp by the timestamp-guarded updates
     * in this class and in Message2.buildSaveOperations.
     */
    public long latestMsgId;
    public int flagAttachmentCount;
    public int flagFavoriteCount;
    public int flags;
    public long mailboxKey;
    public int unreadCount;
    public String subject;
    public int importantMailCount;

    public Conversation() {
    }

    @Override
    public EmailContent fromCursor(Cursor c) {
        return this.populateFromCursor(c);
    }

    /**
     * Returns the conversation id for the message's normalized subject in its mailbox, creating
     * the row when none exists. A new row takes the message's flags, id, mailbox and time with
     * every counter at zero. An existing row is only moved forward in time. Example: subject "Re:
     * Fwd: Lunch" in mailbox 5 is looked up as cleanSubject "lunch" with mailboxKey 5.
     */
    public static long findOrCreateConversation(Context context, Message2 message) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{"_id"};
        long c = -1L;
        // The local named messageCount holds the normalized subject, not a count.
        String messageCount = normalizeSubject(message.subject);
        String selection = "cleanSubject=? AND mailboxKey=? ";
        String[] selectionArgs = new String[]{messageCount, Long.toString(message.mailboxKey)};
        Cursor cursor = resolver.query(CONTENT_URI, projection, selection, selectionArgs, null);

        try {
            // If several rows share the clean subject and mailbox, the first row the cursor
            // returns is used; c stays -1 when nothing matches.
            if (cursor != null && cursor.moveToFirst()) {
                c = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        if (c == -1L) {
            ContentValues values = new ContentValues();
            values.put("cleanSubject", messageCount);
            values.put("messageCount", Integer.valueOf(0));
            values.put("unreadCount", Integer.valueOf(0));
            values.put("flagAttachmentCount", Integer.valueOf(0));
            values.put("flagFavoriteCount", Integer.valueOf(0));
            values.put("flagInviteCount", Integer.valueOf(0));
            values.put("flags", Integer.valueOf(message.flags));
            values.put("mailboxKey", Long.valueOf(message.mailboxKey));
            values.put("latestMsgId", Long.valueOf(message.id));
            values.put("timestamp", Long.valueOf(message.timeStamp));
            values.put("importantMailCount", Integer.valueOf(0));
            Uri insertedUri = resolver.insert(CONTENT_URI, values);
            // The new id is read from the last path segment of the URI the insert returns.
            c = Long.valueOf(insertedUri.getLastPathSegment());
        } else {
            ContentValues values = new ContentValues();
            values.put("timestamp", Long.valueOf(message.timeStamp));
            if (message.id != -1L) {
                values.put("latestMsgId", Long.valueOf(message.id));
            }

            // The timestamp<? condition makes the update a no-op when the stored conversation is
            // already newer. Example: with stored timestamp 2000 and a message at 1500, no row
            // matches and nothing changes; a message at 2500 replaces timestamp and latestMsgId.
            // latestMsgId is left out while the message has no id (-1).
            resolver.update(ContentUris.withAppendedId(CONTENT_URI, c), values, "timestamp<?", new String[]{Long.toString(message.timeStamp)});
        }

        return c;
    }

    /**
     * Points the conversation at this message only when the conversation's timestamp equals the
     * message's, as after findOrCreateConversation moved it to this message's time. Returns the
     * provider's count of updated rows. Returns -1 without touching the provider when the message
     * or its conversation has no id.
     */
    public static int updateLatestMessageId(Context context, Message2 message) {
        if (message.conversationId != -1L && message.id != -1L) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("latestMsgId", Long.valueOf(message.id));
            return resolver.update(ContentUris.withAppendedId(CONTENT_URI, message.conversationId), values, "timestamp=?", new String[]{Long.toString(message.timeStamp)});
        } else {
            return -1;
        }
    }

    /**
     * Reads latestMsgId of one conversation, restricted to the given mailbox; returns -1 when the
     * row is missing or belongs to another mailbox.
     */
    public static long getLatestMessageId(Context context, long conversationId, long mailboxId) {
        ContentResolver resolver = context.getContentResolver();
        long result = -1L;
        String[] projection = new String[]{"latestMsgId"};
        String[] selectionArgs = new String[]{Long.toString(mailboxId)};
        Cursor cursor = resolver.query(ContentUris.withAppendedId(CONTENT_URI, conversationId), projection, "mailboxKey= ?", selectionArgs, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Collects the _id of every message matched by the selection that
     * ActivityUtils.buildMessageSelection builds for these conversation ids. The selection goes to
     * the query with no arguments, so it must carry its values inline. Returns an empty set when
     * the query yields no cursor.
     */
    public static HashSet<Long> getMessageIdSet(Context context, long[] conversationIds) {
        HashSet list = new HashSet();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{"_id"};
        String selection = ActivityUtils.buildMessageSelection(resolver, conversationIds);
        if (EmailContent.DEBUG) {
            EtpLog.info(EmailContent.LOG_TAG, "getMessageIdSet selection:" + selection);
        }

        Cursor cursor = resolver.query(Message2.CONTENT_URI, projection, selection, null, null);

        if (cursor != null) {
            try {
                // Rewinds before the moveToNext loop so the first row is not skipped.
                cursor.moveToPosition(-1);

                while(cursor.moveToNext()) {
                    list.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }

        return list;
    }

    public static HashSet<Long> getMessageIdSetFor(Context context, long id) {
        return getMessageIdSet(context, new long[]{id});
    }

    // Strips leading "re:" / "fwd:" prefixes so replies and forwards share a conversation
    private static String normalizeSubject(String subject) {
        // The subject must not be null. Lower-casing first makes the prefix checks
        // case-insensitive, and the loop repeats until neither prefix leads, trimming after each
        // cut. Example: "RE: Fwd: re:Hi " becomes "re: fwd: re:hi", then "fwd: re:hi", then
        // "re:hi" and finally "hi". Only "re:" and "fwd:" are removed.
        String cleanSubject = subject.toLowerCase().trim();

        while(cleanSubject.startsWith("re:") || cleanSubject.startsWith("fwd:")) {
            if(cleanSubject.startsWith("re:")) {
                cleanSubject = cleanSubject.substring(3).trim();
            }

            if(cleanSubject.startsWith("fwd:")) {
                cleanSubject = cleanSubject.substring(4).trim();
            }
        }

        return cleanSubject.trim();
    }

    /**
     * Column indexes do not follow field order: 1 cleanSubject, 2 messageCount, 3 unreadCount, 4
     * and 5 the flag counts, 7 flags, 8 mailboxKey, 9 latestMsgId, 10 importantMailCount, 11
     * timestamp, 12 to 15 the text fields. Index 6 is not read. The cursor must return columns in
     * exactly that order.
     */
    public Conversation populateFromCursor(Cursor c) {
        this.baseUri = CONTENT_URI;
        this.id = c.getLong(0);
        this.subject = c.getString(12);
        this.cleanSubject = c.getString(1);
        this.snippet = c.getString(13);
        this.fromList = c.getString(14);
        this.displayName = c.getString(15);
        this.timestamp = c.getLong(11);
        this.messageCount = c.getInt(2);
        this.latestMsgId = c.getLong(9);
        this.flagAttachmentCount = c.getInt(4);
        this.flagFavoriteCount = c.getInt(5);
        this.flags = c.getInt(7);
        this.mailboxKey = c.getLong(8);
        this.unreadCount = c.getInt(3);
        this.importantMailCount = c.getInt(10);
        return this;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("subject", this.subject);
        values.put("cleanSubject", this.cleanSubject);
        values.put("snippet", this.snippet);
        values.put("fromList", this.fromList);
        values.put("displayName", this.displayName);
        values.put("timestamp", Long.valueOf(this.timestamp));
        values.put("messageCount", Integer.valueOf(this.messageCount));
        values.put("latestMsgId", Long.valueOf(this.latestMsgId));
        values.put("flagAttachmentCount", Integer.valueOf(this.flagAttachmentCount));
        values.put("flagFavoriteCount", Integer.valueOf(this.flagFavoriteCount));
        values.put("flags", Integer.valueOf(this.flags));
        values.put("mailboxKey", Long.valueOf(this.mailboxKey));
        values.put("unreadCount", Integer.valueOf(this.unreadCount));
        values.put("importantMailCount", Integer.valueOf(this.importantMailCount));
        return values;
    }

    static {
        CONTENT_URI = Uri.parse(EmailContent.BASE_URI + "/conversation");
    }

}
