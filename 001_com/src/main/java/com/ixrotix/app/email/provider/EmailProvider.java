package com.ixrotix.app.email.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import ixrotix.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The mail content provider (authority com.ixrotix.app.email.provider). Accounts, host
 * credentials, mailboxes, messages, conversations, attachments, recent addresses and server
 * search results live in EmailProvider.db; message bodies in EmailProviderBody.db.
 *
 * Changes made through message/# on a message that came from the server (syncServerId set) leave
 * a copy of the original row in Message_Updates or Message_Deletes, which the sync adapter sends
 * and then clears through updatedMessage / deletedMessage. Changes coming from the server use
 * syncedMessage and leave no copy.
 */
public class EmailProvider extends ContentProvider {
    public static final String AUTHORITY = EmailContent.AUTHORITY;
    static final String DATABASE_NAME = "EmailProvider.db";
    static final String BODY_DATABASE_NAME = "EmailProviderBody.db";

    private static final String MESSAGE_COLUMNS = "_id integer primary key autoincrement, displayName text, "
            + "timeStamp integer, subject text, flagRead integer, flagLoaded integer, flagFavorite integer, "
            + "flagAttachment integer, flags integer, clientId integer, messageId text, mailboxKey integer, "
            + "accountKey integer, fromList text, toList text, ccList text, bccList text, replyToList text, "
            + "syncServerId text, syncServerTimeStamp integer, meetingInfo text, conversationId integer default -1, "
            + "snippet text, importance integer default 1, reply_status integer default 0, draft_id integer default 0";

    private static final int ACCOUNT = 0;
    private static final int HOSTAUTH = 1;
    private static final int MAILBOX = 2;
    private static final int MESSAGE = 3;
    private static final int SYNCED_MESSAGE = 4;
    private static final int DELETED_MESSAGE = 5;
    private static final int UPDATED_MESSAGE = 6;
    private static final int BODY = 7;
    private static final int ATTACHMENT = 8;
    private static final int CONVERSATION = 9;
    private static final int SEARCH_RESULT = 10;
    private static final int RECENT_ADDRESS = 11;
    private static final int RECENT_ADDRESS_FILTER = 12;
    /** Table per match; a match code times 2 (+1 for the /# form) is the UriMatcher code. */
    private static final String[] TABLES = {"Account", "HostAuth", "Mailbox", "Message", "Message",
            "Message_Deletes", "Message_Updates", "Body", "Attachment", "Conversation", "Message_Search",
            "recent_addrs", "recent_addrs"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"account", "hostauth", "mailbox", "message", "syncedMessage", "deletedMessage",
                "updatedMessage", "body", "attachment", "conversation", "searchResult", "recent_addrs"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(AUTHORITY, paths[i], i * 2);
            MATCHER.addURI(AUTHORITY, paths[i] + "/#", i * 2 + 1);
        }
        MATCHER.addURI(AUTHORITY, "recent_addrs/filter/*", RECENT_ADDRESS_FILTER * 2);
    }

    private EmailDatabaseHelper helper;
    private ProviderDatabaseHelper bodyHelper;

    @Override
    public boolean onCreate() {
        return true;
    }

    synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new EmailDatabaseHelper(getContext(), DATABASE_NAME);
        }
        return helper.getWritableDatabase();
    }

    synchronized SQLiteDatabase getBodyDatabase() {
        if (bodyHelper == null) {
            bodyHelper = new ProviderDatabaseHelper(this, getContext(), BODY_DATABASE_NAME);
        }
        return bodyHelper.getWritableDatabase();
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        String last = uri.getLastPathSegment();
        if (code < 0 && last != null && last.matches("-\\d+")) {
            // A negative id ("/-1", an unsaved row) names no row: the table's /# form finds none.
            String path = uri.getPath();
            code = MATCHER.match(uri.buildUpon().path(path.substring(0, path.length() - last.length() - 1)).build()) | 1;
        }
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private SQLiteDatabase databaseFor(int match) {
        return match == BODY ? getBodyDatabase() : getDatabase();
    }

    /** Adds "_id=<id>" of a /# URI to the selection. */
    private static String whereWithId(Uri uri, int code, String selection) {
        if ((code & 1) == 0) {
            return selection;
        }
        String where = "_id=" + ContentUris.parseId(uri);
        return selection == null || selection.length() == 0 ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        int m = code / 2;
        String table = TABLES[m];
        if (m == CONVERSATION) {
            table = "View_Conversation";
        } else if (m == RECENT_ADDRESS_FILTER) {
            String filter = "%" + uri.getLastPathSegment() + "%";
            selection = "data LIKE ? OR display_name LIKE ?";
            selectionArgs = new String[]{filter, filter};
            if (sortOrder == null) {
                sortOrder = "times_contacted DESC";
            }
        }
        Cursor c = databaseFor(m).query(table, projection, whereWithId(uri, code, selection), selectionArgs,
                null, null, sortOrder);
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        return ((code & 1) == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + "email-" + TABLES[code / 2].toLowerCase();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        int m = code / 2;
        if ((code & 1) != 0) {
            throw new IllegalArgumentException("Insert with an id: " + uri);
        }
        long id = databaseFor(m).insert(TABLES[m], "foo", values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int m = code / 2;
        String where = whereWithId(uri, code, selection);
        SQLiteDatabase db = databaseFor(m);
        int count;
        if (m == MESSAGE) {
            db.beginTransaction();
            try {
                copyOriginals(db, "Message_Updates", where, selectionArgs);
                count = db.update("Message", values, where, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            count = db.update(TABLES[m], values, where, selectionArgs);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int m = code / 2;
        String where = whereWithId(uri, code, selection);
        SQLiteDatabase db = databaseFor(m);
        int count;
        if (m == MESSAGE || m == SYNCED_MESSAGE) {
            ArrayList<Long> ids = new ArrayList<Long>();
            Cursor c = db.query("Message", EmailContent.ID_PROJECTION, where, selectionArgs, null, null, null);
            try {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
            db.beginTransaction();
            try {
                if (m == MESSAGE) {
                    copyOriginals(db, "Message_Deletes", where, selectionArgs);
                    // An update copy is superseded by the delete.
                    db.delete("Message_Updates", whereIdIn(ids), null);
                }
                count = db.delete("Message", where, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            if (!ids.isEmpty()) {
                getBodyDatabase().delete("Body", "messageKey IN (" + joinIds(ids) + ")", null);
            }
        } else {
            count = db.delete(TABLES[m], where, selectionArgs);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /** Keeps the first original of each synced message that the statement is about to change. */
    private static void copyOriginals(SQLiteDatabase db, String table, String where, String[] selectionArgs) {
        String[] columns = Message2.PROJECTION;
        Cursor c = db.query("Message", columns, where, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                if (c.getString(9) == null) {
                    continue; // never synced: the server does not know it
                }
                Cursor existing = db.query(table, EmailContent.ID_PROJECTION, "_id=?",
                        new String[]{Long.toString(c.getLong(0))}, null, null, null);
                boolean known;
                try {
                    known = existing.moveToFirst();
                } finally {
                    existing.close();
                }
                if (known) {
                    continue;
                }
                ContentValues original = ((Message2) EmailContent.getContent(c, Message2.class)).toContentValues();
                original.put("_id", c.getLong(0));
                db.insert(table, "foo", original);
            }
        } finally {
            c.close();
        }
    }

    private static String joinIds(ArrayList<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    private static String whereIdIn(ArrayList<Long> ids) {
        return "_id IN (" + joinIds(ids) + ")";
    }

    /** Tells observers of the URI, and of the whole provider, that rows changed. */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (match(uri) / 2 == MESSAGE) {
            // The schema's triggers change the messages' conversation rows with them.
            getContext().getContentResolver().notifyChange(Conversation.CONTENT_URI, null);
        }
        getContext().getContentResolver().notifyChange(Uri.parse(EmailContent.CONTENT_URI_BASE), null);
    }

    // ---- schema (EmailDatabaseHelper / ProviderDatabaseHelper) ----

    static void createMessageTable(SQLiteDatabase db) {
        db.execSQL("create table Message (" + MESSAGE_COLUMNS + ");");
        db.execSQL("create table Message_Updates (" + MESSAGE_COLUMNS + ");");
        db.execSQL("create table Message_Deletes (" + MESSAGE_COLUMNS + ");");
        db.execSQL("create index message_mailboxKey on Message (mailboxKey);");
        db.execSQL("create index message_syncServerId on Message (syncServerId);");
        db.execSQL("create index message_conversationId on Message (conversationId);");
        // Mailbox unread counts follow inserts, deletes and moves of unread messages.
        db.execSQL("create trigger unread_message_insert after insert on Message when NEW.flagRead=0 begin update Mailbox set unreadCount=unreadCount+1 where _id=NEW.mailboxKey; end");
        db.execSQL("create trigger unread_message_delete after delete on Message when OLD.flagRead=0 begin update Mailbox set unreadCount=unreadCount-1 where _id=OLD.mailboxKey; end");
        db.execSQL("create trigger unread_message_move before update of mailboxKey on Message when OLD.flagRead=0 and OLD.mailboxKey!=NEW.mailboxKey begin update Mailbox set unreadCount=unreadCount-1 where _id=OLD.mailboxKey; update Mailbox set unreadCount=unreadCount+1 where _id=NEW.mailboxKey; end");
        db.execSQL("create trigger unread_message_read before update of flagRead on Message when OLD.flagRead!=NEW.flagRead begin update Mailbox set unreadCount=unreadCount+ case OLD.flagRead when 0 then -1 else 1 end  where _id=OLD.mailboxKey; update Conversation set unreadCount=unreadCount+ case OLD.flagRead when 0 then -1 else 1 end where _id=old.conversationId AND mailboxKey=old.mailboxKey; end");
        db.execSQL("create trigger message_favorite_update before update of flagFavorite on Message when OLD.flagFavorite!= NEW.flagFavorite begin update Conversation set flagFavoriteCount=flagFavoriteCount+ case NEW.flagFavorite when 0 then -1 else 1 end where _id=NEW.conversationId; end");
        db.execSQL("create trigger message_insert after insert on Message when NEW.conversationId!=-1 begin update Conversation set messageCount=messageCount+1,flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case new.importance when 2 then 1 else 0 end where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
        db.execSQL("create trigger message_conversationid_update after update of conversationId on Message when OLD.conversationId==-1 and NEW.conversationId!=-1 begin update Conversation set messageCount=messageCount+1,flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case new.importance when 2 then 1 else 0 end where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
        // Conversation unread counts follow a message joining, leaving or moving between conversations.
        db.execSQL("create trigger conversation_unread_insert after insert on Message when NEW.conversationId!=-1 and NEW.flagRead=0 begin update Conversation set unreadCount=unreadCount+1 where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
        db.execSQL("create trigger conversation_unread_join after update of conversationId on Message when OLD.conversationId==-1 and NEW.conversationId!=-1 and NEW.flagRead=0 begin update Conversation set unreadCount=unreadCount+1 where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
        db.execSQL("create trigger conversation_unread_delete after delete on Message when OLD.flagRead=0 begin update Conversation set unreadCount=unreadCount-1 where _id=OLD.conversationId AND mailboxKey=OLD.mailboxKey; end");
        db.execSQL("create trigger conversation_unread_move after update of mailboxKey on Message when OLD.flagRead=0 and OLD.mailboxKey!=NEW.mailboxKey begin update Conversation set unreadCount=unreadCount-1 where _id=OLD.conversationId AND mailboxKey=OLD.mailboxKey; update Conversation set unreadCount=unreadCount+1 where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
        db.execSQL("create trigger message_flag_attachment_update after update of flagAttachment on Message when OLD.flagAttachment!= NEW.flagAttachment begin update Conversation set flagAttachmentCount=flagAttachmentCount+new.flagAttachment-old.flagAttachment where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey;end");
        db.execSQL("create trigger message_mailboxkey_update after update of mailboxKey on Message when OLD.mailboxKey!= NEW.mailboxKey begin update Conversation set messageCount=messageCount-1, flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; update Conversation set messageCount=messageCount+1, flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case old.importance when 2 then 1 else 0 end where _id=new.conversationId AND mailboxKey=new.mailboxKey; end");
        db.execSQL("create trigger message_delete after delete on Message begin delete from Attachment  where messageKey=old._id; update Conversation set messageCount=messageCount-1,flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; end");
    }

    static void createConversationTable(SQLiteDatabase db) {
        db.execSQL("create table Conversation (_id integer primary key autoincrement, subject text, cleanSubject text, "
                + "snippet text, fromList text, displayName text, timestamp integer, messageCount integer default 0, "
                + "unreadCount integer default 0, flagAttachmentCount integer default 0, flagFavoriteCount integer default 0, "
                + "flags integer, mailboxKey integer, flagInviteCount integer default 0, latestMsgId integer, "
                + "importantMailCount integer default 0);");
        db.execSQL("create index conversation_cleanSubject on Conversation (cleanSubject, mailboxKey);");
        createConversationView(db);
    }

    /** Conversation rows with the subject, sender and reply state of their latest message. */
    static void createConversationView(SQLiteDatabase db) {
        db.execSQL("drop view if exists View_Conversation");
        db.execSQL("create view View_Conversation as select c._id as _id, coalesce(m.subject, c.subject) as subject, "
                + "coalesce(m.snippet, c.snippet) as snippet, coalesce(m.fromList, c.fromList) as fromList, "
                + "coalesce(m.displayName, c.displayName) as displayName, c.timestamp as timestamp, "
                + "c.flagFavoriteCount as flagFavoriteCount, c.flagAttachmentCount as flagAttachmentCount, "
                + "c.flagInviteCount as flagInviteCount, c.flags as flags, c.messageCount as messageCount, "
                + "c.mailboxKey as mailboxKey, c.unreadCount as unreadCount, c.latestMsgId as latestMsgId, "
                + "c.importantMailCount as importantMailCount, m.reply_status as replyStatus, "
                + "c.cleanSubject as cleanSubject from Conversation c left join Message m on m._id=c.latestMsgId");
    }

    static void createAttachmentTable(SQLiteDatabase db) {
        db.execSQL("create table Attachment (_id integer primary key autoincrement, fileName text, mimeType text, "
                + "size integer, contentId text, contentUri text, messageKey integer, location text, encoding text, "
                + "content text, flags integer, content_bytes blob, serverSearch integer default 0, password text);");
        db.execSQL("create index attachment_messageKey on Attachment (messageKey,serverSearch);");
    }

    static void createMailboxTable(SQLiteDatabase db) {
        db.execSQL("create table Mailbox (_id integer primary key autoincrement, displayName text, serverId text, "
                + "parentServerId text, accountKey integer, type integer, delimiter integer, syncKey text, "
                + "syncLookback integer, syncInterval integer, syncTime integer, unreadCount integer default 0, "
                + "flagVisible integer, flags integer, visibleLimit integer, syncStatus text);");
        db.execSQL("create index mailbox_serverId on Mailbox (serverId);");
        db.execSQL("create index mailbox_accountKey on Mailbox (accountKey);");
        db.execSQL("create trigger mailbox_delete before delete on Mailbox begin delete from Message  where mailboxKey=old._id; delete from Message_Updates  where mailboxKey=old._id; delete from Message_Deletes  where mailboxKey=old._id; end");
    }

    static void createHostAuthTable(SQLiteDatabase db) {
        db.execSQL("create table HostAuth (_id integer primary key autoincrement, protocol text, address text, "
                + "port integer, flags integer, login text, password text, domain text, accountKey integer);");
    }

    static void createAccountTable(SQLiteDatabase db) {
        db.execSQL("create table Account (_id integer primary key autoincrement, displayName text, emailAddress text, "
                + "syncKey text, syncLookback integer, syncInterval integer, hostAuthKeyRecv integer, "
                + "hostAuthKeySend integer, flags integer, isDefault integer, compatibilityUuid text, senderName text, "
                + "protocolVersion text, securityFlags integer, securitySyncKey text, signature text);");
        // An account takes its mailboxes and host credentials with it.
        db.execSQL("create trigger account_delete before delete on Account begin delete from Mailbox where accountKey=old._id; "
                + "delete from HostAuth where _id=old.hostAuthKeyRecv; delete from HostAuth where _id=old.hostAuthKeySend; end");
    }

    static void createRecentAddressTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists recent_addrs (_id integer primary key autoincrement, display_name text, "
                + "data text, times_contacted integer, timeStamp integer);");
    }

    static void createBodyDatabase(SQLiteDatabase db) {
        db.execSQL("create table Body (_id integer primary key autoincrement, messageKey integer, htmlContent text, "
                + "textContent text, htmlReply text, textReply text, sourceMessageKey text, introText text);");
        db.execSQL("create index body_messageKey on Body (messageKey);");
    }

    /** Tables older than the upgrade chain's steps are rebuilt at the current schema. */
    static void upgradeMessageTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists Message");
        db.execSQL("drop table if exists Message_Updates");
        db.execSQL("drop table if exists Message_Deletes");
        createMessageTable(db);
        upgradeConversationTable(db, oldVersion, newVersion);
    }

    static void upgradeConversationTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop view if exists View_Conversation");
        db.execSQL("drop table if exists Conversation");
        createConversationTable(db);
    }

    static void upgradeAttachmentTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists Attachment");
        createAttachmentTable(db);
    }

    static void upgradeMailboxTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists Mailbox");
        createMailboxTable(db);
    }

    static void upgradeHostAuthTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists HostAuth");
        createHostAuthTable(db);
    }

    static void upgradeAccountTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists Account");
        createAccountTable(db);
    }

    static void upgradeRecentAddressTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists recent_addrs");
        createRecentAddressTable(db);
    }

    static void upgradeBodyDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists Body");
        createBodyDatabase(db);
    }
}
