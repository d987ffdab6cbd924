package com.ixrotix.app.email.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment row of a message (or of a server-search result when fromServer is set). Its data is
 * either stored inline (content / contentBytes) or, once downloaded, in a file that
 * AttachmentProvider serves under contentUri.
 */
public final class Attachment extends EmailContent implements Parcelable {
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/attachment");
    public static final String[] CONTENT_PROJECTION = {"_id", "fileName", "mimeType", "size", "contentId",
            "contentUri", "messageKey", "location", "encoding", "content", "flags", "content_bytes",
            "serverSearch", "password"};
    public static final Parcelable.Creator CREATOR = new AttachmentCreator();

    public String fileName;
    public String mimeType;
    public long size;
    public String contentId;
    public String contentUri;
    public long messageKey;
    public String location;
    public String encoding;
    public String content;
    public int flags;
    public byte[] contentBytes;
    public boolean fromServer;
    public String password;

    public Attachment() {
        baseUri = CONTENT_URI;
    }

    public Attachment(Parcel in) {
        baseUri = CONTENT_URI;
        id = in.readLong();
        fileName = in.readString();
        mimeType = in.readString();
        size = in.readLong();
        contentId = in.readString();
        contentUri = in.readString();
        messageKey = in.readLong();
        location = in.readString();
        encoding = in.readString();
        content = in.readString();
        flags = in.readInt();
        contentBytes = in.createByteArray();
        fromServer = in.readInt() == 1;
        password = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeLong(id);
        dest.writeString(fileName);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeString(contentId);
        dest.writeString(contentUri);
        dest.writeLong(messageKey);
        dest.writeString(location);
        dest.writeString(encoding);
        dest.writeString(content);
        dest.writeInt(flags);
        dest.writeByteArray(contentBytes);
        dest.writeInt(fromServer ? 1 : 0);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public EmailContent fromCursor(Cursor c) {
        baseUri = CONTENT_URI;
        id = c.getLong(0);
        fileName = c.getString(1);
        mimeType = c.getString(2);
        size = c.getLong(3);
        contentId = c.getString(4);
        contentUri = c.getString(5);
        messageKey = c.getLong(6);
        location = c.getString(7);
        encoding = c.getString(8);
        content = c.getString(9);
        flags = c.getInt(10);
        contentBytes = c.getBlob(11);
        fromServer = c.getInt(12) == 1;
        password = c.getString(13);
        return this;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("fileName", fileName);
        values.put("mimeType", mimeType);
        values.put("size", size);
        values.put("contentId", contentId);
        values.put("contentUri", contentUri);
        values.put("messageKey", messageKey);
        values.put("location", location);
        values.put("encoding", encoding);
        values.put("content", content);
        values.put("flags", flags);
        values.put("content_bytes", contentBytes);
        values.put("serverSearch", fromServer ? 1 : 0);
        values.put("password", password);
        return values;
    }

    public static Attachment load(Context context, long attachmentId) {
        Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, attachmentId),
                CONTENT_PROJECTION, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? (Attachment) getContent(c, Attachment.class) : null;
        } finally {
            c.close();
        }
    }

    /** The attachments of a message, in id order. */
    public static Attachment[] loadForMessage(Context context, long messageId) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, "messageKey=?",
                new String[]{Long.toString(messageId)}, "_id");
        if (c == null) {
            return new Attachment[0];
        }
        try {
            Attachment[] result = new Attachment[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                result[i] = (Attachment) getContent(c, Attachment.class);
            }
            return result;
        } finally {
            c.close();
        }
    }
}
