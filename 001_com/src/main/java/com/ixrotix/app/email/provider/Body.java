/*
 * Maps a body-table row, tied to its message through messageKey, to public fields and back, and
 * provides static lookups keyed by message id. Every query filters on messageKey and closes its
 * cursor in a finally block. populate reads columns by their position in PROJECTION, so PROJECTION
 * and populate must change together. saveForMessage first calls findIdByMessageKey, then updates
 * the found row or inserts a new one. The single-column getters all go through queryColumn.
 */
package com.ixrotix.app.email.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class Body extends EmailContent {
    /**
     * Each single-column projection lists _id first, so queryColumn reads the wanted value at
     * index 1.
     */
    public static final String[] HTML_CONTENT_PROJECTION = {"_id", "htmlContent"};
    public static final String[] HTML_REPLY_PROJECTION = {"_id", "htmlReply"};
    public static final String[] INTRO_TEXT_PROJECTION = {"_id", "introText"};
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/body");
    /**
     * Positions here are the indexes populate reads: messageKey at 1 through introText at 7.
     */
    public static final String[] PROJECTION = {"_id", "messageKey", "htmlContent", "textContent", "htmlReply", "textReply", "sourceMessageKey", "introText"};
    public static final String[] TEXT_CONTENT_PROJECTION = {"_id", "textContent"};
    public static final String[] TEXT_REPLY_PROJECTION = {"_id", "textReply"};
    private static final String[] SOURCE_KEY_PROJECTION = {"sourceMessageKey"};
    public String htmlContent;
    public String htmlReply;
    public String introText;
    public long messageKey;
    public long sourceMessageKey;
    public String textContent;
    public String textReply;

    @Override // com.ixrotix.app.email.provider.EmailContent
    public EmailContent fromCursor(Cursor cursor) {
        return populate(cursor);
    }

    public Body() {
        this.baseUri = CONTENT_URI;
    }

    @Override // com.ixrotix.app.email.provider.EmailContent
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("messageKey", Long.valueOf(this.messageKey));
        values.put("htmlContent", this.htmlContent);
        values.put("textContent", this.textContent);
        values.put("htmlReply", this.htmlReply);
        values.put("textReply", this.textReply);
        values.put("sourceMessageKey", Long.valueOf(this.sourceMessageKey));
        values.put("introText", this.introText);
        return values;
    }

    /**
     * Returns null when the cursor has no rows, and otherwise uses only the first row. The cursor
     * is closed on every path, including when getContent throws.
     */
    private static Body bodyFromCursor(Cursor cursor) {
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return (Body) getContent(cursor, Body.class);
        } finally {
            cursor.close();
        }
    }

    public static Body loadByMessageKey(Context context, long messageId) {
        return bodyFromCursor(context.getContentResolver().query(CONTENT_URI, PROJECTION, "messageKey=?", new String[]{Long.toString(messageId)}, null));
    }

    public static long findIdByMessageKey(ContentResolver resolver, long messageId) {
        Cursor c = resolver.query(CONTENT_URI, ID_PROJECTION, "messageKey=?", new String[]{Long.toString(messageId)}, null);
        try {
            // Yields -1 when no body row exists for the message; saveForMessage relies on that
            // value to choose an insert.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    public static void saveForMessage(Context context, long messageId, ContentValues contentValues) {
        ContentResolver resolver = context.getContentResolver();
        long id = findIdByMessageKey(resolver, messageId);
        // Writes messageKey into the caller's map, so the passed ContentValues is changed, and the
        // key is set even on an update.
        contentValues.put("messageKey", Long.valueOf(messageId));
        // Example: if message 42 has no body, the lookup gives -1 and a new row is inserted; if
        // the lookup finds id 7, row 7 is updated with these values instead.
        if (id == -1) {
            resolver.insert(CONTENT_URI, contentValues);
            return;
        }
        resolver.update(ContentUris.withAppendedId(CONTENT_URI, id), contentValues, null, null);
    }

    public static long getSourceMessageKey(Context context, long messageId) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, SOURCE_KEY_PROJECTION, "messageKey=?", new String[]{Long.toString(messageId)}, null);
        try {
            if (!cursor.moveToFirst()) {
                // Returns 0 both when no row exists and when the stored key is 0.
                return 0;
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    private static String queryColumn(Context context, long messageId, String[] projection) {
        String str = null;
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, projection, "messageKey=?", new String[]{Long.toString(messageId)}, null);
        try {
            if (!cursor.moveToFirst()) {
                // str is null, so a missing row yields null; a present row whose column is NULL
                // also yields null.
                return str;
            }
            return cursor.getString(1);
        } finally {
            cursor.close();
        }
    }

    public static String getTextContent(Context context, long messageId) {
        return queryColumn(context, messageId, TEXT_CONTENT_PROJECTION);
    }

    public static String getHtmlContent(Context context, long messageId) {
        return queryColumn(context, messageId, HTML_CONTENT_PROJECTION);
    }

    public static String getTextReply(Context context, long messageId) {
        return queryColumn(context, messageId, TEXT_REPLY_PROJECTION);
    }

    public static String getHtmlReply(Context context, long messageId) {
        return queryColumn(context, messageId, HTML_REPLY_PROJECTION);
    }

    public static String getIntroText(Context context, long messageId) {
        return queryColumn(context, messageId, INTRO_TEXT_PROJECTION);
    }

    public Body populate(Cursor cursor) {
        // Expects a cursor positioned on a row with PROJECTION's columns; index 0 (_id) is not
        // read here.
        this.baseUri = CONTENT_URI;
        this.messageKey = cursor.getLong(1);
        this.htmlContent = cursor.getString(2);
        this.textContent = cursor.getString(3);
        this.htmlReply = cursor.getString(4);
        this.textReply = cursor.getString(5);
        this.sourceMessageKey = cursor.getLong(6);
        this.introText = cursor.getString(7);
        return this;
    }
}
