/*
 * Holds one server search hit and moves it between the Message_Search table, ContentValues,
 * batched provider operations and a Message2. PROJECTION and COLUMN_TYPES are index-aligned arrays
 * that MessageSearchSchema turns into the table definition, and readFromCursor reads PROJECTION's
 * columns by position, so all three must change together. addOperations writes a result into a
 * batch the caller applies, and on insert it also writes the result's attachments. The static
 * helpers read rows back by _id or by longId, which the table declares unique. a copies a few read
 * fields into short-named fields.
 */
package com.ixrotix.app.email.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class SearchResult {
    /**
     * Entry i is the SQL type of PROJECTION[i]; both arrays hold 23 entries.
     */
    public static final String[] COLUMN_TYPES;
    public static final String[] PROJECTION;
    public static final Uri SEARCH_RESULT_URI;
    public int replyStatus;
    /**
     * The three boolean flags are stored as integer 1 or 0 and read back as true for any nonzero
     * value.
     */
    public boolean flagAttachment;
    public boolean flagFavorite;
    public boolean flagRead;
    public int importance;
    public int flags;
    /**
     * Not a table column. addOperations casts its elements to Attachment and writes them only on
     * insert; readFromCursor and the load helpers never fill it.
     */
    public transient ArrayList attachments;
    public String auxText;
    public String bccList;
    public String body;
    public String ccList;
    public String displayName;
    public String fromList;
    public String longId;
    public long id;
    /**
     * Not in PROJECTION, so toContentValues never writes it and readFromCursor never fills it.
     */
    public long accountKey;
    public long mailboxServerId;
    public long timestamp;
    public String replyIntroText;
    public String replyTo;
    public String searchKey;
    public String snippet;
    public String subject;
    public String textReply;
    public String toList;
    public String meetingInfo;

    static {
        // The order here is a contract: readFromCursor reads these positions, a reads through it,
        // and MessageSearchSchema pairs each name with the same index in COLUMN_TYPES.
        PROJECTION = new String[] {
            "_id",
            "searchKey",
            "longId",
            "displayName",
            "timestamp",
            "subject",
            "mailboxServerId",
            "fromList",
            "toList",
            "ccList",
            "bccList",
            "replyTo",
            "flagRead",
            "flagFavorite",
            "flagAttachment",
            "flags",
            "body",
            "snippet",
            "textReply",
            "replyIntroText",
            "meetingInfo",
            "importance",
            "reply_status"};
        // _id is an autoincrement key and longId is declared unique. That uniqueness lets
        // addOperations' update and the longId lookups each address at most one row.
        COLUMN_TYPES = new String[] {
            "integer primary key autoincrement",
            "text",
            "text unique",
            "text",
            "integer",
            "text",
            "integer",
            "text",
            "text",
            "text",
            "text",
            "text",
            "integer",
            "integer",
            "integer",
            "integer",
            "text",
            "text",
            "text",
            "text",
            "text",
            "integer",
            "integer"};
        // Every insert, update and query in this class goes through this URI under the shared
        // content base.
        SEARCH_RESULT_URI = Uri.parse(EmailContent.CONTENT_URI_BASE + "/searchResult");
    }

    /**
     * Header texts start as empty strings, while content fields start null and stay out of the
     * stored values until set. importance defaults to 1.
     */
    public SearchResult() {
        displayName = "";
        timestamp = 0;
        subject = "";
        fromList = "";
        toList = "";
        ccList = "";
        bccList = "";
        replyTo = "";
        flagRead = false;
        flagFavorite = false;
        flagAttachment = false;
        flags = 0;
        body = null;
        snippet = null;
        textReply = null;
        replyIntroText = null;
        meetingInfo = null;
        importance = 1;
        attachments = null;
    }

    /**
     * Several fields change name on the way: mailboxServerId becomes mailboxKey, body becomes
     * htmlContent, replyIntroText becomes introText, and longId becomes htmlIntroText. searchKey,
     * snippet, accountKey and attachments are not copied.
     */
    public Message2 toMessage() {
        Message2 message1 = new Message2();
        message1.id = id;
        message1.displayName = displayName;
        message1.timeStamp = timestamp;
        message1.subject = subject;
        message1.mailboxKey = mailboxServerId;
        message1.fromList = fromList;
        message1.toList = toList;
        message1.ccList = ccList;
        message1.bccList = bccList;
        message1.replyToList = replyTo;
        message1.flagRead = flagRead;
        message1.flagFavorite = flagFavorite;
        message1.flagAttachment = flagAttachment;
        message1.flags = flags;
        message1.meetingInfo = meetingInfo;
        message1.htmlContent = body;
        message1.textReply = textReply;
        message1.introText = replyIntroText;
        message1.htmlIntroText = longId;
        message1.importance = importance;
        message1.replyStatus = replyStatus;
        return message1;
    }

    public ContentValues toContentValues() {
        // Omits _id, so the autoincrement column assigns it on insert. Booleans are written as 1
        // or 0, and null strings are written as NULL.
        ContentValues v = new ContentValues();
        v.put("searchKey", searchKey);
        v.put("longId", longId);
        v.put("displayName", displayName);
        v.put("timestamp", timestamp);
        v.put("subject", subject);
        v.put("mailboxServerId", mailboxServerId);
        v.put("fromList", fromList);
        v.put("toList", toList);
        v.put("fromList", fromList);
        v.put("ccList", ccList);
        v.put("bccList", bccList);
        v.put("replyTo", replyTo);
        v.put("flagRead", flagRead ? 1 : 0);
        v.put("flagFavorite", flagFavorite ? 1 : 0);
        v.put("flagAttachment", flagAttachment ? 1 : 0);
        v.put("flags", flags);
        v.put("body", body);
        v.put("snippet", snippet);
        v.put("textReply", textReply);
        v.put("replyIntroText", replyIntroText);
        v.put("meetingInfo", meetingInfo);
        v.put("importance", importance);
        v.put("reply_status", replyStatus);
        return v;
    }

    /**
     * Appends this result's operations to a batch. With clear set, it updates the row that has the
     * same longId and leaves the stored body, snippet and textReply as they are, and that row keeps
     * the attachments it was inserted with. Otherwise it inserts a new row and its attachments.
     */
    public void addOperations(ArrayList operations, boolean clear) {
        ContentValues v;
        int numOps;
        if(clear) {
            // The selection matches on longId, so at most one row changes; if no row has that
            // longId, the update writes nothing.
            ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(SearchResult.SEARCH_RESULT_URI);
            v = this.toContentValues();
            // Removing these keys keeps the stored content instead of overwriting it with this
            // object's current values.
            v.remove("body");
            v.remove("snippet");
            v.remove("textReply");
            v.remove("textReply");
            op.withSelection("longId=?", new String[]{this.longId});
            op.withValues(v);
            operations.add(op.build());
        }
        else {
            // The insert carries all of toContentValues, so the new row gets its _id from the
            // autoincrement column.
            operations.add(ContentProviderOperation.newInsert(SearchResult.SEARCH_RESULT_URI).withValues(this.toContentValues()).build());
        }

        // attachments point back at the message operation added above
        numOps = operations.size() - 1;
        // Each attachment gets its messageKey from the result of the operation at index numOps
        // when the batch is applied. For example, with 4 earlier operations the message operation
        // sits at index 4, so the back reference is 4. This only works if the list is applied as
        // one batch, in order. An update's result is a row count, not an id, so none are added
        // after the update.
        if(this.attachments != null && !clear) {
            for(Attachment attachment: (ArrayList<Attachment>) this.attachments) {
                operations.add(ContentProviderOperation.newInsert(Attachment.CONTENT_URI).withValues(attachment.toContentValues()).withValueBackReference("messageKey", numOps).build());
            }
        }
    }

    /**
     * Returns false both when no row matches and when the resolver returns a null cursor.
     */
    public static boolean existsById(Context context, long id) {
        Cursor c = context.getContentResolver().query(SearchResult.SEARCH_RESULT_URI, new String[] {"_id"}, "_id=?", new String[] {String.valueOf(id)}, null);
        if(c != null) {
            try {
                if(c.moveToFirst()) {
                    boolean value = true;
                    return value;
                }
            }
            finally {
                c.close();
            }
        }
        return false;
    }

    public static boolean existsByLongId(Context context, String longId) {
        // String.valueOf turns a null longId into the text "null", so the query never receives a
        // null argument.
        Cursor c = context.getContentResolver().query(SearchResult.SEARCH_RESULT_URI, new String[]{"_id"}, "longId=?", new String[]{String.valueOf(longId)}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    boolean value = true;
                    return value;
                }
            } finally {
                c.close();
            }
        }
        return false;
    }

    /**
     * Returns null when there is no cursor or no row. attachments stays null on the result because
     * readFromCursor does not load it.
     */
    public static SearchResult loadById(Context context, long id) {
        Cursor c = context.getContentResolver().query(SearchResult.SEARCH_RESULT_URI, SearchResult.PROJECTION, "_id=?", new String[] {String.valueOf(id)}, null);
        SearchResult result = null;
        if(c != null) {
            try {
                if(c.moveToFirst()) {
                    result = new SearchResult();
                    result.readFromCursor(c);
                }
            }
            finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns null both when no row has this longId and when the row's body is NULL.
     */
    public static String loadBody(Context context, String longId) {
        Cursor c = context.getContentResolver().query(SearchResult.SEARCH_RESULT_URI, new String[]{"body"}, "longId=?", new String[]{longId}, null);
        String value = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    value = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        return value;
    }

    /**
     * Always returns a two-element array, with textReply at [0] and replyIntroText at [1]; both
     * stay null when no row matches.
     */
    public static String[] loadReplyText(Context context, String longId) {
        Cursor c = context.getContentResolver().query(SearchResult.SEARCH_RESULT_URI, new String[]{"textReply", "replyIntroText"}, "longId=?", new String[]{longId}, null);
        String[] value = new String[2];
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    value[0] = c.getString(0);
                    value[1] = c.getString(1);
                }
            } finally {
                c.close();
            }
        }
        return value;
    }

    /**
     * Requires a cursor positioned on a row whose columns follow PROJECTION order. attachments and
     * accountKey keep whatever values they had before.
     */
    public void readFromCursor(Cursor c) {
        id = c.getLong(0);
        searchKey = c.getString(1);
        longId = c.getString(2);
        displayName = c.getString(3);
        timestamp = c.getLong(4);
        subject = c.getString(5);
        mailboxServerId = c.getLong(6);
        fromList = c.getString(7);
        toList = c.getString(8);
        ccList = c.getString(9);
        bccList = c.getString(10);
        replyTo = c.getString(11);
        flagRead = c.getInt(12) != 0;
        flagFavorite = c.getInt(13) != 0;
        flagAttachment = c.getInt(14) != 0;
        flags = c.getInt(15);
        body = c.getString(16);
        snippet = c.getString(17);
        textReply = c.getString(18);
        replyIntroText = c.getString(19);
        meetingInfo = c.getString(20);
        importance = c.getInt(21);
        replyStatus = c.getInt(22);
    }

    /** The row as MessageListFragment reads it: j subject, m from, i time, n to, o cc (set by a()). */
    public long i;
    public String j;
    public String m;
    public String n;
    public String o;

    /**
     * These are copies taken at call time, so later changes to subject, fromList and the other
     * source fields do not reach j through o until a is called again.
     */
    public void a(Cursor c) {
        readFromCursor(c);
        i = timestamp;
        j = subject;
        m = fromList;
        n = toList;
        o = ccList;
    }
}
