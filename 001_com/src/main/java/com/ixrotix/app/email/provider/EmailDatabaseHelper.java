/*
 * Builds and migrates the SQLite schema behind EmailProvider. onCreate lays down every table in
 * one pass through EmailProvider's create methods and MessageSearchSchema, while onUpgrade walks a
 * stored schema version forward step by step toward the version given to the superclass. Most
 * steps match one exact oldVersion value and then bump that local variable, so a single call can
 * run many steps in a row. Much of the migration work is SQL triggers on Message that keep
 * per-conversation counters, latest message and timestamp, and per-mailbox unread counts in line
 * with Message rows. The Context is kept so the oldest upgrade path can reach AccountManager.
 */
package com.ixrotix.app.email.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.SQLException;

import ixrotix.database.DatabaseErrorHandler;
import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteException;
import ixrotix.database.sqlite.SQLiteOpenHelper;
import ixrotix.util.EtpLog;

/** Creates, opens and upgrades the EmailProvider database. */
class EmailDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Read only in onUpgrade, where it is passed to AccountManager.get for the pre-5 path; both
     * constructors set it.
     */
    Context context;

    /**
     * Create or open the database
     * 
     * @param context the calling Context
     * @param name the filename of the database
     */
    /* package */EmailDatabaseHelper(Context context, String name) {
        // Schema version 32 is the target. The last step in onUpgrade handles 31, so raising this
        // number needs a matching new step at the end of the chain and a matching change to what
        // onCreate builds.
        super(context, name, null, 32);
        this.context = context;
        }

    
    /**
     * Create or open the database with the given {@link DatabaseErrorHandler}.
     * 
     * @param context the calling Context
     * @param name the filename of the database
     * @param errorHandler the provided {@link DatabaseErrorHandler}
     */
    /* package */
    EmailDatabaseHelper(Context context, String name, DatabaseErrorHandler errorHandler) {
        // Same target version as the two-argument constructor; the only difference is the error
        // handler forwarded to the superclass.
        super(context, name, null, 32, errorHandler);
        this.context = context;
    }

    
    
    /**
     * Builds the whole current schema directly, so none of the onUpgrade steps run for a fresh
     * database. A column or trigger added in a new upgrade step must also come out of these create
     * calls, or new installs and upgraded installs will differ.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        EtpLog.debug("EmailProvider", "Creating EmailProvider database");
        EmailProvider.createMessageTable(db);
        EmailProvider.createConversationTable(db);
        EmailProvider.createAttachmentTable(db);
        EmailProvider.createMailboxTable(db);
        EmailProvider.createHostAuthTable(db);
        EmailProvider.createAccountTable(db);
        EmailProvider.createRecentAddressTable(db);
        // Create the message search table
        MessageSearchSchema.createTable(db);
    }

    /**
     * Each block tests oldVersion, applies its changes and then assigns the next version, so later
     * blocks in the same call see the new value. For example, a stored version of 9 runs 9 to 10,
     * 10 to 11 and 11 to 12, and then enters the 12 to 22 block. Most blocks catch and log SQL
     * errors and still advance, so one failed statement does not stop the steps that follow.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
        // Before version 5 all Exchange accounts are removed and the tables are rebuilt
        if (oldVersion < 5) {
            // Every account of the given type is removed before the tables are upgraded.
            // AccountManager.get is called again inside the loop rather than being held in a
            // variable.
            for (Account acct: AccountManager.get(context)
                    .getAccountsByType("com.ixrotix.app.exchange")){
                // With a null callback and a null handler, the returned future is never read, so
                // the loop does not wait for each removal to finish before it moves on or starts
                // the table upgrades below.
                AccountManager.get(context).removeAccount(acct, null, null);
            }
            
            // These calls get the original oldVersion, which is below 5, so each EmailProvider
            // upgrade method decides for itself what to rebuild for that old range. Only this
            // branch runs; the else chain with the stepwise blocks is skipped.
            EmailProvider.upgradeMessageTable(db, oldVersion, newVersion);
            EmailProvider.upgradeAttachmentTable(db, oldVersion, newVersion);
            EmailProvider.upgradeMailboxTable(db, oldVersion, newVersion);
            EmailProvider.upgradeHostAuthTable(db, oldVersion, newVersion);
            EmailProvider.upgradeRecentAddressTable(db, oldVersion, newVersion);
            EmailProvider.upgradeAccountTable(db, oldVersion, newVersion);
            EmailProvider.upgradeConversationTable(db, oldVersion, newVersion);
        
        } else {
        	
            // Adds the same syncServerTimeStamp column to Message and to its Message_Updates and
            // Message_Deletes companions, keeping their column sets parallel. A failure partway
            // through leaves the later tables unaltered, but the version still moves to 6.
            if (oldVersion == 5) {
                try {
                    db.execSQL("alter table Message add column syncServerTimeStamp integer;");
                    db.execSQL("alter table Message_Updates add column syncServerTimeStamp integer;");
                    db.execSQL("alter table Message_Deletes add column syncServerTimeStamp integer;");
                } catch (SQLiteException e) {
                    EtpLog.warnWithThrowable("EmailProvider", "Exception upgrading EmailProvider.db from v5 to v6", e);
                }
                oldVersion = 6;
            }

            if (oldVersion == 6) {
                // This block has no try, so an error in either statement leaves onUpgrade by
                // exception. The trigger is recreated with all three message tables covered. It
                // fires before a Mailbox row is deleted and removes every row keyed to that
                // mailbox's _id from Message, Message_Updates and Message_Deletes.
                db.execSQL("drop trigger mailbox_delete;");
                db.execSQL("create trigger mailbox_delete before delete on Mailbox begin delete from Message  where mailboxKey=old._id; delete from Message_Updates  where mailboxKey=old._id; delete from Message_Deletes  where mailboxKey=old._id; end");
                oldVersion = 7;
            }
            
            if (oldVersion == 7) {
                try {
                    // Adding a column that already exists raises an SQLiteException. That
                    // exception is only logged, so re-running this step on an altered table still
                    // reaches version 8.
                    db.execSQL("alter table Account add column securityFlags integer;");
                } catch (SQLiteException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 7 to 8 " + e);
                }
                oldVersion = 8;
            }
            
            if (oldVersion == 8) {
                // Append two columns to the accounts table.
                try {
                    // If the first ALTER fails, the second is skipped because both share one try;
                    // the version still advances to 9.
                    db.execSQL("alter table Account add column securitySyncKey text;");
                    db.execSQL("alter table Account add column signature text;");
                } catch (SQLiteException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 8 to 9 " + e);
                }
                oldVersion = 9;
            }
            
            if (oldVersion == 9) {
                // Add new column for meeting information to the Message tables
                // The base Message table
                try {
                    // Same three-table pattern as the 5 to 6 step: Message, Message_Updates and
                    // Message_Deletes each gain meetingInfo so their rows keep matching columns.
                    db.execSQL("alter table Message add column meetingInfo text;");
                    // Message_Updates
                    db.execSQL("alter table Message_Updates add column meetingInfo text;");
                    // Message_Deletes
                    db.execSQL("alter table Message_Deletes add column meetingInfo text;");
                } catch (SQLiteException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 9 to 10 " + e);
                }
                oldVersion = 10;
            }
            
            if (oldVersion == 10) {
                // Add content and flags columns to the Attachment table
                try {
                    // content is text and flags is integer; existing Attachment rows get NULL in
                    // both, since no default is given.
                    db.execSQL("alter table Attachment add column content text;");
                    db.execSQL("alter table Attachment add column flags integer;");
                } catch (SQLiteException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 10 to 11 " + e);
                }
                oldVersion = 11;
            }

            if (oldVersion == 11) {
                // Add "content_bytes" column to "attachment" table.
                try {
                    // Stores attachment data as a blob column beside the text content column added
                    // in the step before.
                    db.execSQL("alter table Attachment add column content_bytes blob;");
                } catch (SQLiteException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 11 to 12 " + e);
                }
                
                oldVersion = 12;
                
            } if (oldVersion >= 12 && oldVersion < 23) {
                  
                // This block is a separate if rather than an else-if, so it runs both for stored
                // versions 12 to 22 and for anything carried up to 12 by the steps above. It does
                // not assign oldVersion. A value in this range therefore matches none of the
                // equality checks that follow, and the EmailProvider upgrade methods here receive
                // the current oldVersion together with newVersion.
                EmailProvider.upgradeMessageTable(db, oldVersion, newVersion);
                EmailProvider.upgradeAttachmentTable(db, oldVersion, newVersion);
                EmailProvider.upgradeMailboxTable(db, oldVersion, newVersion);
                EmailProvider.upgradeHostAuthTable(db, oldVersion, newVersion);
                EmailProvider.upgradeRecentAddressTable(db, oldVersion, newVersion);
                EmailProvider.upgradeAccountTable(db, oldVersion, newVersion);
                // The search table is rebuilt as a whole instead of being altered column by
                // column.
                MessageSearchSchema.recreateTable(db);
                
            }

            // Version 23 only rebuilds the search table through MessageSearchSchema and then moves
            // on to 24.
            if (oldVersion == 23) {
                // Recreate the message search table
                MessageSearchSchema.recreateTable(db);
                oldVersion = 24;
            }            
            
            if (oldVersion == 24) {
                // Creates the recent address table with EmailProvider's current definition; the
                // next step then adds a column to table recent_addrs.
                EmailProvider.createRecentAddressTable(db);
                oldVersion = 25;
            }

            if (oldVersion == 25) {
                // Captured once, so every existing row gets the same value. In SQLite, ALTER TABLE
                // ADD COLUMN with a DEFAULT fills existing rows with that default, so rows already
                // present when the upgrade runs get the upgrade time as their timeStamp.
                final long now = System.currentTimeMillis();
                try {
                    db.execSQL("alter table recent_addrs add column timeStamp integer default "
                            + now + ";");
                } catch (SQLiteException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 25 to 26 " + e);
                }
                oldVersion = 26;
            }

            if (oldVersion == 26) {
                try {
                    // Adds a nullable text column; existing attachments get NULL.
                    db.execSQL("alter table Attachment add column password text;");
                } catch (SQLiteException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 26 to 27 " + e);
                }
                oldVersion = 27;
            }
            
            if (oldVersion == 27) {
                try {
                    // Both drops use if exists, so they succeed whether or not the table and
                    // trigger are present; the catch covers other SQL errors.
                    db.execSQL("drop table if exists Message_Move_Op;");
                    db.execSQL("drop trigger if exists message_delete_for_message_move_op;");
                } catch (SQLiteException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 27 to 28 " + e);
                }
                oldVersion = 28;
            }
            
            if (oldVersion == 28) {
                try {
                    db.execSQL("drop trigger if exists message_mailboxkey_update;");
                    // After a message's mailboxKey changes, this trigger first subtracts the
                    // message from the Conversation row keyed by its old conversationId and old
                    // mailboxKey. It then recomputes that row's latestMsgId and timestamp from the
                    // messages still in the old mailbox; the moved row now carries the new
                    // mailboxKey, so it is excluded. Last, it adds the message to the row for the
                    // new conversationId and mailboxKey. Example: flags 5 gives 5&4=4, nonzero, so
                    // the invite count moves by 1; importance 2 moves importantMailCount by 1, and
                    // any other importance value moves it by 0.
                    db.execSQL("create trigger message_mailboxkey_update after update of mailboxKey on Message when OLD.mailboxKey!= NEW.mailboxKey begin update Conversation set messageCount=messageCount-1, flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; update Conversation set messageCount=messageCount+1, flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case old.importance when 2 then 1 else 0 end where _id=new.conversationId AND mailboxKey=new.mailboxKey; end");
                
                    // Existing Attachment rows get serverSearch 0 from the default.
                    db.execSQL("alter table Attachment add column serverSearch integer default 0;");
                    
                    // The old index must be dropped first, because creating an index with the same
                    // name fails while it exists. The lower-cased table name gives the index name
                    // attachment_messageKey, now on the pair messageKey and serverSearch.
                    db.execSQL("drop index " + "Attachment".toLowerCase() + "_messageKey");
                    db.execSQL("create index " + "Attachment".toLowerCase()
                            + "_messageKey on Attachment (messageKey,serverSearch);");
                    
                    // The search table is rebuilt inside the same try, so a failure in any earlier
                    // statement of this block skips the rebuild.
                    MessageSearchSchema.recreateTable(db);
                    
                } catch (SQLException e) {
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 28 to 29 " + e);
                }
                oldVersion = 29;
            }
            
            if (oldVersion == 29) {
                try {
                    // All four Conversation-maintenance triggers are dropped with if exists before
                    // being recreated below. This replaces their definitions whether or not they
                    // were present. message_flag_attachment_update is created here without a prior
                    // drop, so it must not already exist. The conversationId update trigger fires
                    // only when a message moves from conversationId -1 to a real id, adding it to
                    // that conversation's counters; the insert trigger skips rows inserted with -1
                    // in the same way.
                    db.execSQL("drop trigger if exists message_insert;");
                    db.execSQL("drop trigger if exists message_conversationid_update;");
                    db.execSQL("drop trigger if exists message_mailboxkey_update;");
                    db.execSQL("drop trigger if exists message_delete;");
                    
                    //create the conversation insert trigger
                    db.execSQL("create trigger message_insert after insert on Message when NEW.conversationId!=-1 begin update Conversation set messageCount=messageCount+1,flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case new.importance when 2 then 1 else 0 end where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
                    //create the conversation conversation_id update trigger
                    db.execSQL("create trigger message_conversationid_update after update of conversationId on Message when OLD.conversationId==-1 and NEW.conversationId!=-1 begin update Conversation set messageCount=messageCount+1,flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,importantMailCount=importantMailCount+case new.importance when 2 then 1 else 0 end where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
                    //create the message flag attachment update trigger
                    db.execSQL("create trigger message_flag_attachment_update after update of flagAttachment on Message when OLD.flagAttachment!= NEW.flagAttachment begin update Conversation set flagAttachmentCount=flagAttachmentCount-old.flagAttachment+new.flagAttachment where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey;end");
           
                    //create the message mailbox id update trigger
                    db.execSQL("create trigger message_mailboxkey_update after update of mailboxKey on Message when OLD.mailboxKey!= NEW.mailboxKey begin update Conversation set messageCount=messageCount-1, flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; update Conversation set messageCount=messageCount+1, flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case old.importance when 2 then 1 else 0 end where _id=new.conversationId AND mailboxKey=new.mailboxKey; end");
                    
                    //create the message delete trigger
                    db.execSQL("create trigger message_delete after delete on Message begin delete from Attachment  where messageKey=old._id; update Conversation set messageCount=messageCount-1,flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; end");
                    
                } catch (SQLException e) {
                    // Any failure stops the remaining trigger statements of this block, but the
                    // version still advances to 30 below.
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 29 to 30 " + e);
                }
                
                // Versions 30 and 31 recreate several of these same triggers again, so their
                // definitions are the ones in force after a full upgrade.
                oldVersion = 30;
            }
            
            if (oldVersion == 30) {
                try {
                    // Logged at warn level even when the step succeeds, so the migration shows up
                    // in the log.
                    EtpLog.warn("EmailProvider", "Upgrading EmailProvider.db from 30 to 31");
                    //alter the trigger message_mailboxkey_update
                    db.execSQL("drop trigger if exists message_mailboxkey_update;");
                    // Same definition as in the 28 and 29 steps; each step drops and recreates it
                    // so the definition stays fixed no matter which version the upgrade started
                    // from.
                    db.execSQL("create trigger message_mailboxkey_update after update of mailboxKey on Message when OLD.mailboxKey!= NEW.mailboxKey begin update Conversation set messageCount=messageCount-1, flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; update Conversation set messageCount=messageCount+1, flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case old.importance when 2 then 1 else 0 end where _id=new.conversationId AND mailboxKey=new.mailboxKey; end");
                    //alter the trigger message_insert
                    db.execSQL("drop trigger if exists message_insert;");
                    // Rows inserted with conversationId -1 do not fire this trigger; they reach
                    // the counters later through message_conversationid_update when they get a
                    // real id.
                    db.execSQL("create trigger message_insert after insert on Message when NEW.conversationId!=-1 begin update Conversation set messageCount=messageCount+1,flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case new.importance when 2 then 1 else 0 end where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
                    //alter the trigger message_delete
                    db.execSQL("drop trigger if exists message_delete;");
                    // On message delete, the trigger removes that message's Attachment rows and
                    // subtracts its flags from the Conversation row for its conversation and
                    // mailbox. It then sets latestMsgId to the newest remaining message by
                    // timeStamp and timestamp to the maximum remaining timeStamp; with no messages
                    // left, both subqueries yield NULL.
                    db.execSQL("create trigger message_delete after delete on Message begin delete from Attachment  where messageKey=old._id; update Conversation set messageCount=messageCount-1,flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; end");
                    
                    //drop the trigger message_snippet_update
                    db.execSQL("drop trigger if exists message_snippet_update;");
                    
                    //alter the trigger unread_message_read
                    db.execSQL("drop trigger if exists unread_message_read;");
                    // Fires before flagRead changes. Moving from unread (0) to read adds -1 to the
                    // unread counts, and moving from any nonzero value adds +1; both the Mailbox
                    // row and the matching Conversation row are adjusted. Example: OLD.flagRead 0
                    // and NEW.flagRead 1 lowers unreadCount by one in each.
                    db.execSQL("create trigger unread_message_read before update of flagRead on Message when OLD.flagRead!=NEW.flagRead begin update Mailbox set unreadCount=unreadCount+ case OLD.flagRead when 0 then -1 else 1 end  where _id=OLD.mailboxKey; update Conversation set unreadCount=unreadCount+ case OLD.flagRead when 0 then -1 else 1 end where _id=old.conversationId AND mailboxKey=old.mailboxKey; end");
                    
                    //alter the trigger message_favorite_update
                    db.execSQL("drop trigger if exists message_favorite_update;");
                    // Matches Conversation only on _id, so every Conversation row with that id
                    // gets the change whatever its mailboxKey. The change is +1 when the new flag
                    // is nonzero and -1 when it is 0.
                    db.execSQL("create trigger message_favorite_update before update of flagFavorite on Message when OLD.flagFavorite!= NEW.flagFavorite begin update Conversation set flagFavoriteCount=flagFavoriteCount+ case NEW.flagFavorite when 0 then -1 else 1 end where _id=NEW.conversationId; end");
            
                    //add the new column to conversation table
                    db.execSQL("alter table Conversation add column flagInviteCount integer default 0;");
                    
                    //add the new column to conversation table
                    db.execSQL("alter table Conversation add column latestMsgId integer;");

                    // Runs after flagInviteCount and latestMsgId have been added to Conversation.
                    // The backfill that follows sets latestMsgId to a message in that conversation
                    // whose timeStamp equals the conversation's stored timestamp. With no match
                    // the value is NULL; with several matches SQLite's scalar subquery takes the
                    // first row it returns.
                    EmailProvider.createConversationView(db);
                    //add the data for latestmsgid
                    db.execSQL("update Conversation set latestMsgId=(select _id from Message where conversationId=Conversation._id and timeStamp=Conversation.timestamp);");
                    
                } catch (SQLException e) {
                    // Catches android.database.SQLException, as the 28 and 29 steps do, while the
                    // earlier steps catch SQLiteException.
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 30 to 31 " + e);
                }
                // Version 31 is reached even if a statement above failed, so the 31 to 32 step
                // still runs in the same call.
                oldVersion = 31;
                
            }
            
            // Final step. It adds importance, reply_status and draft_id to the three message
            // tables, adds importantMailCount to Conversation, and then rebuilds the conversation
            // view, the triggers and the search table so they use the new columns.
            if (oldVersion == 31) {
                try {
                    
                    // Logged at warn level on every run of this step, matching the 30 to 31 step.
                    EtpLog.warn("EmailProvider", "Upgrading EmailProvider.db from 31 to 32 ");
                    
                    //add the new columns to Message table
                    db.execSQL("alter table Message add column importance integer default 1;");
                    // Defaults fill existing Message rows: importance 1, reply_status 0, draft_id
                    // 0. With importance 1, existing messages do not count as important in the
                    // triggers, which count only importance 2.
                    db.execSQL("alter table Message add column reply_status integer default 0;");
                    // draft_id starts at 0 for every existing Message row.
                    db.execSQL("alter table Message add column draft_id integer default 0;");
                    
                    //add the new columns to Message_Updates table
                    db.execSQL("alter table Message_Updates add column importance integer default 1;");
                    // Message_Updates gets the same columns and defaults as Message so the
                    // companion tables keep matching columns.
                    db.execSQL("alter table Message_Updates add column reply_status integer default 0;");
                    // Same draft_id default of 0 as on Message.
                    db.execSQL("alter table Message_Updates add column draft_id integer default 0;");
                    
                    //add the new columns to Message_Deletes table
                    db.execSQL("alter table Message_Deletes add column importance integer default 1;");
                    // Message_Deletes gets the same three columns with the same defaults.
                    db.execSQL("alter table Message_Deletes add column reply_status integer default 0;");
                    // Completes the column set on Message_Deletes.
                    db.execSQL("alter table Message_Deletes add column draft_id integer default 0;");
                    
                    //add the new column to conversation table
                    db.execSQL("alter table Conversation add column importantMailCount integer default 0;");
                    
                    //drop the view
                    db.execSQL("drop view if exists View_Conversation");
                    
                    //recreate the conversation view
                    EmailProvider.createConversationView(db);
                    
                    //drop and recreate the triggers for updating Conversation
                    
                    //alter the trigger message_mailboxkey_update
                    db.execSQL("drop trigger if exists message_mailboxkey_update;");
                    // Recreated after the importance column exists on Message, since this
                    // definition reads old.importance.
                    db.execSQL("create trigger message_mailboxkey_update after update of mailboxKey on Message when OLD.mailboxKey!= NEW.mailboxKey begin update Conversation set messageCount=messageCount-1, flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; update Conversation set messageCount=messageCount+1, flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case old.importance when 2 then 1 else 0 end where _id=new.conversationId AND mailboxKey=new.mailboxKey; end");
                    //alter the trigger message_insert
                    db.execSQL("drop trigger if exists message_insert;");
                    // Recreated now that importance exists, so inserts with importance 2 raise
                    // importantMailCount by one.
                    db.execSQL("create trigger message_insert after insert on Message when NEW.conversationId!=-1 begin update Conversation set messageCount=messageCount+1,flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case new.importance when 2 then 1 else 0 end where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
                    //alter the trigger message_delete
                    db.execSQL("drop trigger if exists message_delete;");
                    // Same delete trigger as in the 30 step; recreated after the importance column
                    // is added.
                    db.execSQL("create trigger message_delete after delete on Message begin delete from Attachment  where messageKey=old._id; update Conversation set messageCount=messageCount-1,flagAttachmentCount=flagAttachmentCount-old.flagAttachment,flagFavoriteCount=flagFavoriteCount-old.flagFavorite,flagInviteCount=flagInviteCount-case old.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount-case old.importance when 2 then 1 else 0 end,latestMsgId=(select _id from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey order by timeStamp DESC LIMIT 1),timestamp=(select max(timeStamp) from Message where conversationId=old.conversationId AND mailboxKey=old.mailboxKey) where _id=old.conversationId AND mailboxKey=old.mailboxKey; end");
                    
                    //alter the trigger conversation_id update
                    db.execSQL("drop trigger if exists message_conversationid_update;");
                    
                    // Unlike the version created in the 29 step, this definition also adds the
                    // invite and important counts when a message first joins a conversation,
                    // matching message_insert.
                    db.execSQL("create trigger message_conversationid_update after update of conversationId on Message when OLD.conversationId==-1 and NEW.conversationId!=-1 begin update Conversation set messageCount=messageCount+1,flagAttachmentCount=flagAttachmentCount+new.flagAttachment,flagFavoriteCount=flagFavoriteCount+new.flagFavorite,flagInviteCount=flagInviteCount+case new.flags&4 when 0 then 0 else 1 end ,importantMailCount=importantMailCount+case new.importance when 2 then 1 else 0 end where _id=NEW.conversationId AND mailboxKey=NEW.mailboxKey; end");
                    
                    //recreate the message search table
                    MessageSearchSchema.recreateTable(db);
                    
                } catch (SQLException e) {
                    // A failure here is logged and skips the rest of this step's statements,
                    // including the search table rebuild.
                    EtpLog.warn("EmailProvider", "Exception upgrading EmailProvider.db from 31 to 32 " + e);
                }
          
            }
        }

    }
    
    /**
     * No per-open setup; schema work happens only in onCreate and onUpgrade.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
    }
    
}
