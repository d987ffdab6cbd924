/*
 * Holds one message row and saves it together with its body, its conversation link and its
 * attachments. Persisted fields round-trip through toContentValues and populateFromCursor, whose
 * indexes follow PROJECTION. The transient fields carry body text, reply text and attachments that
 * only buildSaveOperations writes, into the body and attachment tables. save picks a plain insert
 * or update, or one applyBatch call whose results hand back the new message and attachment ids.
 * conversationId and timeStamp are read during the batch to point the conversation at this
 * message.
 */
package com.ixrotix.app.email.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.ixrotix.app.email.SnippetBuilder;

import java.util.ArrayList;
import java.util.Iterator;

public final class Message2 extends EmailContent {
    public static final Uri CONTENT_URI;
    public static final Uri SYNCED_URI;
    public static final Uri DELETED_URI;
    public static final Uri UPDATED_URI;

    /**
     * populateFromCursor and restoreMessage depend on PROJECTION's order; the narrower projections
     * start with _id.
     */
    public static final String[] PROJECTION;
    public static final String[] LIST_PROJECTION;
    public static final String[] ID_SYNC_PROJECTION;
    public static final String[] ID_MAILBOX_PROJECTION;
    public static final String[] ID_PROJECTION;
    static final String[] BODY_PROJECTION;
    public String displayName;
    /**
     * Compared for equality with the conversation's timestamp while saving, so the batched
     * latestMsgId update applies only if it matches the value stored in the conversation row.
     */
    public long timeStamp;
    public String subject;
    /**
     * Boolean flags are written as booleans and read back true only when the column holds 1.
     */
    public boolean flagRead = false;
    public int flagLoaded = 0;
    public boolean flagFavorite = false;
    public boolean flagAttachment = false;
    public int flags = 0;
    public String syncServerId;
    public long syncServerTimeStamp;
    public String clientId;
    public String messageId;
    public long mailboxKey;
    public long accountKey;
    public String fromList;
    public String toList;
    public String ccList;
    public String bccList;
    public String replyToList;
    public String meetingInfo;
    public String snippet;
    /**
     * -1 in draftId and conversationId marks none; Conversation.updateLatestMessageId checks
     * conversationId for it.
     */
    public int importance = 1;
    public int replyStatus;
    public long draftId = -1L;
    public long conversationId = -1L;
    /**
     * Transient fields never go into toContentValues; buildSaveOperations puts the body fields
     * into the body insert and the attachments into attachment inserts.
     */
    public transient String textContent;
    public transient String htmlContent;
    public transient String textReply;
    public transient String htmlReply;
    /**
     * 0 means none; only a non-zero key is written to the body row.
     */
    public transient long sourceMessageKey;
    public transient String introText;
    public transient String htmlIntroText;
    public transient ArrayList<Attachment> attachments = null;
    public transient Conversation conversation = null;

    public Message2() {
        baseUri = CONTENT_URI;
    }

    @Override
    public EmailContent fromCursor(Cursor c) {
        return this.populateFromCursor(c);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("displayName", this.displayName);
        values.put("timeStamp", Long.valueOf(this.timeStamp));
        values.put("subject", this.subject);
        values.put("flagRead", Boolean.valueOf(this.flagRead));
        values.put("flagLoaded", Integer.valueOf(this.flagLoaded));
        values.put("flagFavorite", Boolean.valueOf(this.flagFavorite));
        values.put("flagAttachment", Boolean.valueOf(this.flagAttachment));
        values.put("flags", Integer.valueOf(this.flags));
        values.put("syncServerId", this.syncServerId);
        values.put("syncServerTimeStamp", Long.valueOf(this.syncServerTimeStamp));
        values.put("clientId", this.clientId);
        values.put("messageId", this.messageId);
        values.put("mailboxKey", Long.valueOf(this.mailboxKey));
        values.put("accountKey", Long.valueOf(this.accountKey));
        values.put("fromList", this.fromList);
        values.put("toList", this.toList);
        values.put("ccList", this.ccList);
        values.put("bccList", this.bccList);
        values.put("replyToList", this.replyToList);
        values.put("meetingInfo", this.meetingInfo);
        values.put("conversationId", Long.valueOf(this.conversationId));
        values.put("snippet", this.snippet);
        values.put("importance", Integer.valueOf(this.importance));
        values.put("reply_status", Integer.valueOf(this.replyStatus));
        values.put("draft_id", Long.valueOf(this.draftId));
        return values;
    }

    /**
     * Loads the message by id with PROJECTION and returns null when no row matches; the finally
     * block closes the cursor on that early return too.
     */
    public static Message2 restoreMessage(Context context, long messageId) {
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, messageId);
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);

        Message2 message;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            message = (Message2)EmailContent.getContent(cursor, Message2.class);
        } finally {
            cursor.close();
        }

        return message;
    }

    /**
     * Indexes follow PROJECTION, not field order; syncServerTimeStamp is read from 19 because
     * PROJECTION lists it after replyToList.
     */
    public Message2 populateFromCursor(Cursor c) {
        this.baseUri = CONTENT_URI;
        this.id = c.getLong(0); // RECORD ID
        this.displayName = c.getString(1);
        this.timeStamp = c.getLong(2);
        this.subject = c.getString(3);

        this.flagRead = c.getInt(4) == 1;
        this.flagLoaded = c.getInt(5);
        this.flagFavorite = c.getInt(6) == 1;
        this.flagAttachment = c.getInt(7) == 1;
        this.flags = c.getInt(8);
        this.syncServerId = c.getString(9);
        this.syncServerTimeStamp = c.getLong(19);
        this.clientId = c.getString(10);
        this.messageId = c.getString(11);
        this.mailboxKey = c.getLong(12);
        this.accountKey = c.getLong(13);
        this.fromList = c.getString(14);
        this.toList = c.getString(15);
        this.ccList = c.getString(16);
        this.bccList = c.getString(17);
        this.replyToList = c.getString(18);
        this.meetingInfo = c.getString(20);
        this.conversationId = c.getLong(21);
        this.snippet = c.getString(22);
        this.importance = c.getInt(23);
        this.replyStatus = c.getInt(24);
        this.draftId = c.getLong(25);
        return this;
    }

    /**
     * An already saved message, or one with no body text, reply text or attachments, has only its
     * message row written. Otherwise one batch inserts the message, the body, the conversation
     * update and the attachments together.
     */
    @Override
    public Uri save(Context context) {
        // isSave is true for a message that has no row yet.
        boolean isSave = !this.isSaved();
        boolean isProviderCall = true;
        // isProviderCall stays true if any body or reply text or at least one attachment is
        // present.
        if(this.textContent == null && this.htmlContent == null && this.textReply == null && this.htmlReply == null && (this.attachments == null || this.attachments.isEmpty())) {
            isProviderCall = false;
        }

        Uri uri;
        if(!isProviderCall || !isSave) {
            if(isSave) {
                uri = super.save(context);
            } else {
                // An existing message is updated from its row values only; body text and
                // attachments are not written on this path. The URI is returned only when exactly
                // one row changed.
                if(update(context, this.toContentValues()) == 1) {
                    uri = this.getUri();
                } else {
                    uri = null;
                }
            }
        } else {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            this.buildSaveOperations(ops);

            try {
                // All operations run in one batch under this authority, so the back references to
                // the message insert resolve to the new message id.
                ContentProviderResult[] results = context.getContentResolver().applyBatch("com.ixrotix.app.email.provider", ops);
                if(isSave) {
                    uri = results[0].uri;
                    // The new id is the second path segment of the insert URI.
                    this.id = Long.parseLong((String)uri.getPathSegments().get(1));
                    if(this.attachments != null) {
                        // message insert, body insert and conversation update come before the attachments
                        int i = 3;
                        Iterator iterator = this.attachments.iterator();

                        while(iterator.hasNext()) {
                            Attachment attachment = (Attachment)iterator.next();
                            uri = results[i++].uri;
                            if(uri != null) {
                                // An attachment whose insert returned no URI keeps its previous
                                // id, but still gets messageKey below.
                                attachment.id = Long.parseLong((String)uri.getPathSegments().get(1));
                            }

                            attachment.messageKey = this.id;
                        }
                    }
                } else {
                    uri = null;
                }
            } catch (RemoteException e) {
                uri = null;
            } catch (OperationApplicationException e) {
                uri = null;
            }
        }

        return uri;
    }

    /**
     * Appends, in order, the message insert, the body insert, the conversation update and one
     * insert per attachment. save reads ids back from the results by those positions, so the order
     * must not change.
     */
    public void buildSaveOperations(ArrayList<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(this.baseUri);
        // A snippet is derived only when none is set, and plain text takes precedence over HTML.
        if(this.snippet == null) {
            if(this.textContent != null) {
                this.snippet = SnippetBuilder.fromPlainText(this.textContent);
            } else if(this.htmlContent != null) {
                this.snippet = SnippetBuilder.fromHtml(this.htmlContent);
            }
        }

        // Built after the snippet is filled in, so a derived snippet is saved with the row.
        ops.add(b.withValues(this.toContentValues()).build());
        ContentValues values = new ContentValues();
        if(this.textContent != null) {
            values.put("textContent", this.textContent);
        }

        if(this.htmlContent != null) {
            values.put("htmlContent", this.htmlContent);
        }

        if(this.textReply != null) {
            values.put("textReply", this.textReply);
        }

        if(this.htmlReply != null) {
            values.put("htmlReply", this.htmlReply);
        }

        if(this.sourceMessageKey != 0L) {
            values.put("sourceMessageKey", Long.valueOf(this.sourceMessageKey));
        }

        if(this.introText != null) {
            values.put("introText", this.introText);
        }

        b = ContentProviderOperation.newInsert(Body.CONTENT_URI);
        b.withValues(values);
        ContentValues backValues = new ContentValues();
        // Position of the message insert in ops, 0 when the list was empty on entry. Later
        // operations use it as a back reference to receive the message's new id before that id
        // exists.
        int messageBackValue = ops.size() - 1;
        backValues.put("messageKey", Integer.valueOf(messageBackValue));
        ops.add(b.withValueBackReferences(backValues).build());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(Conversation.CONTENT_URI);
        builder.withValueBackReference("latestMsgId", messageBackValue);
        // Only the conversation whose _id is conversationId and whose timestamp equals this
        // timeStamp changes, so an older message saved after a newer one leaves latestMsgId alone.
        // Example: with conversation timestamp 2000 and a message at 1500, zero rows change.
        builder.withSelection("_id=? AND timestamp=?", new String[]{Long.toString(this.conversationId), Long.toString(this.timeStamp)});
        ops.add(builder.build());
        if(this.attachments != null) {
            Iterator iterator = this.attachments.iterator();

            while(iterator.hasNext()) {
                Attachment attachment = (Attachment)iterator.next();
                b = ContentProviderOperation.newInsert(Attachment.CONTENT_URI);
                b.withValues(attachment.toContentValues());
                // Each attachment keeps its own values, with messageKey replaced by the message
                // insert's result.
                b.withValueBackReference("messageKey", messageBackValue);
                ops.add(b.build());
            }
        }

    }

    static {
        // All four URIs extend EmailContent.BASE_URI.
        CONTENT_URI = Uri.parse(EmailContent.BASE_URI + "/message");
        SYNCED_URI = Uri.parse(EmailContent.BASE_URI + "/syncedMessage");
        DELETED_URI = Uri.parse(EmailContent.BASE_URI + "/deletedMessage");
        UPDATED_URI = Uri.parse(EmailContent.BASE_URI + "/updatedMessage");

        PROJECTION = new String[]{"_id", "displayName", "timeStamp", "subject", "flagRead", "flagLoaded", "flagFavorite", "flagAttachment", "flags", "syncServerId", "clientId", "messageId", "mailboxKey", "accountKey", "fromList", "toList", "ccList", "bccList", "replyToList", "syncServerTimeStamp", "meetingInfo", "conversationId", "snippet", "importance", "reply_status", "draft_id"};
        LIST_PROJECTION = new String[]{"_id", "displayName", "timeStamp", "subject", "flagRead", "flagLoaded", "flagFavorite", "flagAttachment", "flags", "mailboxKey", "accountKey", "syncServerId"};
        ID_SYNC_PROJECTION = new String[]{"_id", "syncServerId"};
        ID_MAILBOX_PROJECTION = new String[]{"_id", "mailboxKey"};
        ID_PROJECTION = new String[]{"_id"};
        BODY_PROJECTION = new String[]{"textContent", "htmlContent", "textReply", "htmlReply", "messageKey"};
    }


}
