package com.ixrotix.app.email.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Base of the rows of EmailProvider (authority com.ixrotix.app.email.provider): the id, the table
 * URI, and the save/update/count helpers that the row classes share. Account and HostAuth are the
 * account rows.
 */
public abstract class EmailContent {
    public static final String AUTHORITY = "com.ixrotix.app.email.provider";
    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;
    public static final String BASE_URI = CONTENT_URI_BASE;
    public static final String LOG_TAG = "EmailProvider";
    public static final boolean DEBUG = false;
    public static final String[] PROJECTION = {"_id"};
    public static final String[] ID_PROJECTION = {"_id"};
    public static final String[] ID_COLUMN_PROJECTION = {"_id"};
    public static final String[] MESSAGE_PROJECTION = {"_id", "mailboxKey", "conversationId"};

    public Uri baseUri;
    public long id = -1L;

    public abstract EmailContent fromCursor(Cursor cursor);

    public abstract ContentValues toContentValues();

    public boolean isSaved() {
        return id != -1L;
    }

    public Uri getUri() {
        return ContentUris.withAppendedId(baseUri, id);
    }

    /** Inserts the row and takes the new id; throws if the row was saved already. */
    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException("already saved");
        }
        Uri uri = context.getContentResolver().insert(baseUri, toContentValues());
        if (uri != null) {
            id = ContentUris.parseId(uri);
        }
        return uri;
    }

    public int update(Context context, ContentValues values) {
        if (!isSaved()) {
            throw new UnsupportedOperationException("not saved");
        }
        return context.getContentResolver().update(getUri(), values, null, null);
    }

    public static EmailContent getContent(Cursor cursor, Class<? extends EmailContent> klass) {
        try {
            return klass.newInstance().fromCursor(cursor);
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Number of rows of the URI that match the selection. */
    public static int countRows(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor c = context.getContentResolver().query(uri, ID_PROJECTION, selection, selectionArgs, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        return countRows(context, uri, selection, selectionArgs);
    }

    /**
     * An e-mail account: its name, address, sync settings and the ids of its HostAuth rows. The
     * one-letter static members are the names MessageListFragment calls.
     */
    public static final class Account extends EmailContent implements Parcelable {
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/account");
        public static final Uri f = CONTENT_URI;
        /** Shortcut URIs of the form content://accounts/<uuid> (FolderMessageList). */
        public static final String ACCOUNT_URI_PREFIX = "content://accounts/";
        public static final String[] CONTENT_PROJECTION = {"_id", "displayName", "emailAddress", "syncKey",
                "syncLookback", "syncInterval", "hostAuthKeyRecv", "hostAuthKeySend", "flags", "isDefault",
                "compatibilityUuid", "senderName", "protocolVersion", "securityFlags", "securitySyncKey",
                "signature"};
        public static final String[] b = CONTENT_PROJECTION;
        /** Flag bits: SmartForward allowed (128), keep deleted mail on the server, ignore read state. */
        public static final int FLAGS_SMART_FORWARD = 128;
        public static final int FLAGS_KEEP_DELETED_ON_SERVER = 256;
        public static final int FLAGS_IGNORE_READ_STATE = 512;
        public static final Parcelable.Creator CREATOR = new AccountCreator();

        public String mDisplayName;
        public String mEmailAddress;
        public String mSyncKey;
        public int mSyncLookback;
        public int mSyncInterval;
        public long mHostAuthKeyRecv;
        public long mHostAuthKeySend;
        public int flags;
        public boolean mIsDefault;
        public String mCompatibilityUuid;
        public String mSenderName;
        public String mProtocolVersion;
        public long mSecurityFlags;
        public String mSecuritySyncKey;
        public String mSignature;
        public boolean mKeepDeletedOnServer;
        public boolean mIgnoreReadState;
        public transient HostAuth mHostAuthRecv;
        public transient HostAuth mHostAuthSend;

        public Account() {
            baseUri = CONTENT_URI;
            mCompatibilityUuid = java.util.UUID.randomUUID().toString();
        }

        public Account(Parcel in) {
            baseUri = CONTENT_URI;
            id = in.readLong();
            mDisplayName = in.readString();
            mEmailAddress = in.readString();
            mSyncKey = in.readString();
            mSyncLookback = in.readInt();
            mSyncInterval = in.readInt();
            mHostAuthKeyRecv = in.readLong();
            mHostAuthKeySend = in.readLong();
            setFlags(in.readInt());
            mIsDefault = in.readInt() == 1;
            mCompatibilityUuid = in.readString();
            mSenderName = in.readString();
            mProtocolVersion = in.readString();
            mSecurityFlags = in.readLong();
            mSecuritySyncKey = in.readString();
            mSignature = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int parcelFlags) {
            dest.writeLong(id);
            dest.writeString(mDisplayName);
            dest.writeString(mEmailAddress);
            dest.writeString(mSyncKey);
            dest.writeInt(mSyncLookback);
            dest.writeInt(mSyncInterval);
            dest.writeLong(mHostAuthKeyRecv);
            dest.writeLong(mHostAuthKeySend);
            dest.writeInt(toContentValues().getAsInteger("flags"));
            dest.writeInt(mIsDefault ? 1 : 0);
            dest.writeString(mCompatibilityUuid);
            dest.writeString(mSenderName);
            dest.writeString(mProtocolVersion);
            dest.writeLong(mSecurityFlags);
            dest.writeString(mSecuritySyncKey);
            dest.writeString(mSignature);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private void setFlags(int value) {
            flags = value;
            mKeepDeletedOnServer = (value & FLAGS_KEEP_DELETED_ON_SERVER) != 0;
            mIgnoreReadState = (value & FLAGS_IGNORE_READ_STATE) != 0;
        }

        @Override
        public EmailContent fromCursor(Cursor c) {
            baseUri = CONTENT_URI;
            id = c.getLong(0);
            mDisplayName = c.getString(1);
            mEmailAddress = c.getString(2);
            mSyncKey = c.getString(3);
            mSyncLookback = c.getInt(4);
            mSyncInterval = c.getInt(5);
            mHostAuthKeyRecv = c.getLong(6);
            mHostAuthKeySend = c.getLong(7);
            setFlags(c.getInt(8));
            mIsDefault = c.getInt(9) == 1;
            mCompatibilityUuid = c.getString(10);
            mSenderName = c.getString(11);
            mProtocolVersion = c.getString(12);
            mSecurityFlags = c.getLong(13);
            mSecuritySyncKey = c.getString(14);
            mSignature = c.getString(15);
            return this;
        }

        @Override
        public ContentValues toContentValues() {
            int value = flags & ~(FLAGS_KEEP_DELETED_ON_SERVER | FLAGS_IGNORE_READ_STATE);
            if (mKeepDeletedOnServer) value |= FLAGS_KEEP_DELETED_ON_SERVER;
            if (mIgnoreReadState) value |= FLAGS_IGNORE_READ_STATE;
            ContentValues values = new ContentValues();
            values.put("displayName", mDisplayName);
            values.put("emailAddress", mEmailAddress);
            values.put("syncKey", mSyncKey);
            values.put("syncLookback", mSyncLookback);
            values.put("syncInterval", mSyncInterval);
            values.put("hostAuthKeyRecv", mHostAuthKeyRecv);
            values.put("hostAuthKeySend", mHostAuthKeySend);
            values.put("flags", value);
            values.put("isDefault", mIsDefault ? 1 : 0);
            values.put("compatibilityUuid", mCompatibilityUuid);
            values.put("senderName", mSenderName);
            values.put("protocolVersion", mProtocolVersion);
            values.put("securityFlags", mSecurityFlags);
            values.put("securitySyncKey", mSecuritySyncKey);
            values.put("signature", mSignature);
            return values;
        }

        /** Saves the HostAuth rows first when they are new, so the account row can point at them. */
        @Override
        public Uri save(Context context) {
            if (mHostAuthRecv != null && !mHostAuthRecv.isSaved()) {
                mHostAuthRecv.save(context);
                mHostAuthKeyRecv = mHostAuthRecv.id;
            }
            if (mHostAuthSend != null && !mHostAuthSend.isSaved()) {
                mHostAuthSend.save(context);
                mHostAuthKeySend = mHostAuthSend.id;
            }
            Uri uri = super.save(context);
            if (mHostAuthRecv != null) {
                mHostAuthRecv.accountKey = id;
                mHostAuthRecv.update(context, mHostAuthRecv.toContentValues());
            }
            return uri;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public String getEmailAddress() {
            return mEmailAddress;
        }

        /** The receive host as a store URI (scheme://user:password@host:port), or null. */
        public String getStoreUri(Context context) {
            if (mHostAuthRecv == null) {
                mHostAuthRecv = HostAuth.restoreHostAuthWithId(context, mHostAuthKeyRecv);
            }
            return mHostAuthRecv == null ? null : mHostAuthRecv.getStoreUri();
        }

        public static Account restoreAccountWithId(Context context, long accountId) {
            Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, accountId),
                    CONTENT_PROJECTION, null, null, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() ? (Account) getContent(c, Account.class) : null;
            } finally {
                c.close();
            }
        }

        public static Account loadAccount(Context context, long accountId) {
            return restoreAccountWithId(context, accountId);
        }

        public static Account a(Context context, long accountId) {
            return restoreAccountWithId(context, accountId);
        }

        public static boolean exists(Context context, long accountId) {
            return accountId != -1L && countRows(context, CONTENT_URI, "_id=?", new String[]{Long.toString(accountId)}) > 0;
        }

        public static boolean isValidId(Context context, long accountId) {
            return exists(context, accountId);
        }

        /** The default account, else the first one; -1 when there is none. */
        public static long getDefaultAccountId(Context context) {
            Cursor c = context.getContentResolver().query(CONTENT_URI, ID_PROJECTION, null, null, "isDefault DESC, _id ASC");
            if (c == null) {
                return -1L;
            }
            try {
                return c.moveToFirst() ? c.getLong(0) : -1L;
            } finally {
                c.close();
            }
        }

        public static long getCurrentAccountId(Context context) {
            return getDefaultAccountId(context);
        }

        /** Moving messages needs an Exchange account, whose server keeps the folders. */
        public static boolean canMoveMessages(Context context, long accountId) {
            Account account = restoreAccountWithId(context, accountId);
            return account != null && account.e(context);
        }

        public static boolean b(Context context, long accountId) {
            return canMoveMessages(context, accountId);
        }

        /** Whether the account syncs with an Exchange (ActiveSync) server. */
        public boolean e(Context context) {
            String uri = getStoreUri(context);
            return uri != null && uri.startsWith(HostAuth.SCHEME_EAS);
        }

        /** The account id named by a shortcut URI content://accounts/<uuid>, or -1. */
        public static long a(Context context, Uri uri) {
            String uuid = uri.getLastPathSegment();
            if (TextUtils.isEmpty(uuid)) {
                return -1L;
            }
            Cursor c = context.getContentResolver().query(CONTENT_URI, ID_PROJECTION, "compatibilityUuid=?", new String[]{uuid}, null);
            if (c == null) {
                return -1L;
            }
            try {
                return c.moveToFirst() ? c.getLong(0) : -1L;
            } finally {
                c.close();
            }
        }

        /** The shortcut URI of the account with the uuid. */
        public static Uri g(String uuid) {
            return Uri.parse(ACCOUNT_URI_PREFIX + uuid);
        }

        /** This account's shortcut URI. */
        public Uri q() {
            return Uri.parse(ACCOUNT_URI_PREFIX + mCompatibilityUuid);
        }
    }

    /** Server address and credentials of an account (receive or send side). */
    public static final class HostAuth extends EmailContent implements Parcelable {
        public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_BASE + "/hostauth");
        public static final String SCHEME_EAS = "eas";
        public static final String[] CONTENT_PROJECTION = {"_id", "protocol", "address", "port", "flags",
                "login", "password", "domain", "accountKey"};
        public static final int FLAG_SSL = 1;
        public static final Parcelable.Creator CREATOR = new HostAuthCreator();

        public String protocol;
        public String address;
        public int port;
        public int flags;
        public String login;
        public String password;
        public String domain;
        public long accountKey;

        public HostAuth() {
            baseUri = CONTENT_URI;
        }

        public HostAuth(Parcel in) {
            baseUri = CONTENT_URI;
            id = in.readLong();
            protocol = in.readString();
            address = in.readString();
            port = in.readInt();
            flags = in.readInt();
            login = in.readString();
            password = in.readString();
            domain = in.readString();
            accountKey = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int parcelFlags) {
            dest.writeLong(id);
            dest.writeString(protocol);
            dest.writeString(address);
            dest.writeInt(port);
            dest.writeInt(flags);
            dest.writeString(login);
            dest.writeString(password);
            dest.writeString(domain);
            dest.writeLong(accountKey);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public EmailContent fromCursor(Cursor c) {
            baseUri = CONTENT_URI;
            id = c.getLong(0);
            protocol = c.getString(1);
            address = c.getString(2);
            port = c.getInt(3);
            flags = c.getInt(4);
            login = c.getString(5);
            password = c.getString(6);
            domain = c.getString(7);
            accountKey = c.getLong(8);
            return this;
        }

        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("protocol", protocol);
            values.put("address", address);
            values.put("port", port);
            values.put("flags", flags);
            values.put("login", login);
            values.put("password", password);
            values.put("domain", domain);
            values.put("accountKey", accountKey);
            return values;
        }

        public static HostAuth restoreHostAuthWithId(Context context, long hostAuthId) {
            Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(CONTENT_URI, hostAuthId),
                    CONTENT_PROJECTION, null, null, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() ? (HostAuth) getContent(c, HostAuth.class) : null;
            } finally {
                c.close();
            }
        }

        /** protocol[+ssl]://login:password@address:port */
        public String getStoreUri() {
            String scheme = protocol + ((flags & FLAG_SSL) != 0 ? "+ssl" : "");
            String userInfo = login == null ? null : (password == null ? login : login + ":" + password);
            try {
                return new java.net.URI(scheme, userInfo, address, port > 0 ? port : -1, null, null, null).toString();
            } catch (java.net.URISyntaxException e) {
                return null;
            }
        }
    }
}
