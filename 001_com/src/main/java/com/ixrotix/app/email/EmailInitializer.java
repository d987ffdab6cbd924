package com.ixrotix.app.email;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.ixrotix.app.email.mail.MailComposeError;
import com.ixrotix.app.email.mail.MailMessageInfo;
import com.ixrotix.app.email.mail.MailSyncError;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.AttachmentProvider;
import com.ixrotix.app.email.provider.Conversation;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.exchange.ExchangeUtils;

import ixrotix.util.EtpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The mail controller. Local changes (read, star, move, delete, drafts) go straight to
 * EmailProvider, which keeps each message change for the Exchange sync to send on its next run; work
 * with the server (folder list, mailbox sync, send, meeting answers, search, attachments) runs on
 * one background thread through the Exchange engine (ExchangeUtils). Progress goes to the
 * registered listeners and to the listener of the call, on the main thread.
 */
public class EmailInitializer {
    static final String TAG = "EmailController";
    /** Mailbox types (Exchange folder types as the provider stores them). */
    static final int TYPE_INBOX = 0;
    static final int TYPE_DRAFTS = 3;
    static final int TYPE_OUTBOX = 4;
    static final int TYPE_TRASH = 6;

    private static EmailInitializer instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final CopyOnWriteArraySet<AttachmentListener> listeners = new CopyOnWriteArraySet<AttachmentListener>();

    private EmailInitializer(Context context) {
        this.context = context.getApplicationContext();
        ActivityUtils.appContext = this.context;
    }

    public static synchronized EmailInitializer getInstance(Context context) {
        // A new application (as each test run has) gets a controller of its own.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new EmailInitializer(context);
        }
        return instance;
    }

    public static EmailInitializer a(Application application) {
        return getInstance(application);
    }

    /** Called once when the mail process starts: counts the accounts. */
    public void start() {
        Email.hasAccounts(context);
    }

    public void addListener(AttachmentListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AttachmentListener listener) {
        listeners.remove(listener);
    }

    public void addResultCallback(AttachmentListener listener) {
        addListener(listener);
    }

    public void removeResultCallback(AttachmentListener listener) {
        removeListener(listener);
    }

    public void a(AttachmentListener listener) {
        addListener(listener);
    }

    public void b(AttachmentListener listener) {
        removeListener(listener);
    }

    /** Runs the callback on the main thread for the registered listeners and the call's own. */
    private interface Report {
        void to(AttachmentListener listener);
    }

    private void report(final AttachmentListener own, final Report report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AttachmentListener listener : listeners) {
                    report.to(listener);
                }
                if (own != null && !listeners.contains(own)) {
                    report.to(own);
                }
            }
        });
    }

    private void reportAccount(AttachmentListener own, final MailMessageInfo result, final long accountId, final int progress) {
        report(own, new Report() {
            public void to(AttachmentListener l) { l.onAccountProgress(result, accountId, progress); }
        });
    }

    private void reportMailbox(AttachmentListener own, final MailMessageInfo result, final long accountId,
            final long mailboxId, final int progress) {
        report(own, new Report() {
            public void to(AttachmentListener l) { l.onMailboxProgress(result, accountId, mailboxId, progress, 0); }
        });
    }

    private void reportMessage(AttachmentListener own, final MailMessageInfo result, final long messageId, final int progress) {
        report(own, new Report() {
            public void to(AttachmentListener l) { l.onMessageProgress(result, messageId, progress); }
        });
    }

    private void reportAttachment(AttachmentListener own, final MailMessageInfo result, final long messageId,
            final long attachmentId, final int progress) {
        report(own, new Report() {
            public void to(AttachmentListener l) { l.onAttachmentProgress(result, messageId, attachmentId, progress); }
        });
    }

    private void reportSend(final MailMessageInfo result, final long accountId, final long messageId, final int progress) {
        report(null, new Report() {
            public void to(AttachmentListener l) { l.onMessageOperationProgress(result, accountId, messageId, progress); }
        });
    }

    // ---- work with the server

    /** Loads the account's folder list from the server. */
    public void loadMailboxList(final long accountId, final AttachmentListener listener) {
        reportAccount(listener, null, accountId, 0);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MailMessageInfo result = null;
                EmailContent.Account account = EmailContent.Account.restoreAccountWithId(context, accountId);
                try {
                    if (account == null) {
                        throw new IOException("no account " + accountId);
                    }
                    new ExchangeUtils(context, account).syncFolders();
                } catch (Exception e) {
                    EtpLog.warnWithThrowable(TAG, "folder list of account " + accountId, e);
                    result = new MailSyncError(MailMessageInfo.TYPE_IO_ERROR, 0, e.toString());
                }
                reportAccount(listener, result, accountId, 100);
            }
        });
    }

    /** The folder list of the account of a mailbox. */
    public void d(long mailboxId, AttachmentListener listener) {
        Mailbox mailbox = Mailbox.getMailboxById(context, mailboxId);
        if (mailbox != null) {
            loadMailboxList(mailbox.accountKey, listener);
        }
    }

    /** Syncs one mailbox; for an outbox this sends its messages. */
    public void startMailboxSync(final long accountId, final long mailboxId, final AttachmentListener listener,
            boolean userRequest) {
        reportMailbox(listener, null, accountId, mailboxId, 0);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                reportMailbox(listener, syncMailbox(mailboxId), accountId, mailboxId, 100);
            }
        });
    }

    public void a(long accountId, long mailboxId, AttachmentListener listener, boolean userRequest) {
        startMailboxSync(accountId, mailboxId, listener, userRequest);
    }

    /** Refreshes the folder list, then syncs each mailbox of the account whose sync is on. */
    public void startAccountSync(final long accountId, final AttachmentListener listener) {
        reportMailbox(listener, null, accountId, -1, 0);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                EmailContent.Account account = EmailContent.Account.restoreAccountWithId(context, accountId);
                MailMessageInfo result = null;
                try {
                    if (account == null) {
                        throw new IOException("no account " + accountId);
                    }
                    new ExchangeUtils(context, account).syncFolders();
                } catch (Exception e) {
                    EtpLog.warnWithThrowable(TAG, "folder sync of account " + accountId, e);
                    result = new MailSyncError(MailMessageInfo.TYPE_IO_ERROR, 0, e.toString());
                }
                if (result == null) {
                    Cursor c = context.getContentResolver().query(Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION,
                            "accountKey=? AND syncInterval!=-1 AND syncInterval!=-3 AND type<64",
                            new String[]{Long.toString(accountId)}, null);
                    try {
                        while (c != null && c.moveToNext()) {
                            long mailboxId = c.getLong(0);
                            reportMailbox(listener, syncMailbox(mailboxId), accountId, mailboxId, 100);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                reportMailbox(listener, result, accountId, -1, 100);
            }
        });
    }

    public void c(long accountId, AttachmentListener listener) {
        startAccountSync(accountId, listener);
    }

    /** Work already queued for the account is let run; nothing runs in the background otherwise. */
    public void stopSync(long accountId) {
        EtpLog.debug(TAG, "stopSync " + accountId);
    }

    /** On the worker: syncs a mailbox, or sends the messages of an outbox. */
    private MailMessageInfo syncMailbox(long mailboxId) {
        Mailbox mailbox = Mailbox.getMailboxById(context, mailboxId);
        if (mailbox == null) {
            return new MailSyncError(MailMessageInfo.TYPE_IO_ERROR, 0, "no mailbox " + mailboxId);
        }
        if (mailbox.type == TYPE_OUTBOX) {
            sendOutbox(mailbox);
            return null;
        }
        EmailContent.Account account = EmailContent.Account.restoreAccountWithId(context, mailbox.accountKey);
        try {
            if (account == null) {
                throw new IOException("no account " + mailbox.accountKey);
            }
            new ExchangeUtils(context, account).syncMailbox(mailbox);
            Email.recordTimestamp(mailboxId);
            return null;
        } catch (Exception e) {
            EtpLog.warnWithThrowable(TAG, "sync of mailbox " + mailboxId, e);
            return new MailSyncError(MailMessageInfo.TYPE_IO_ERROR, 0, e.toString());
        }
    }

    /** On the worker: sends each message of the outbox; a failure is reported with its id. */
    private void sendOutbox(Mailbox outbox) {
        reportSend(null, outbox.accountKey, -1, 0);
        Cursor c = context.getContentResolver().query(Message2.CONTENT_URI, EmailContent.ID_PROJECTION,
                "mailboxKey=?", new String[]{Long.toString(outbox.id)}, null);
        try {
            while (c != null && c.moveToNext()) {
                long messageId = c.getLong(0);
                if (!ExchangeUtils.sendMessage(context, messageId)) {
                    reportSend(new MailComposeError(MailMessageInfo.TYPE_IO_ERROR, 0, "send failed"),
                            outbox.accountKey, messageId, 100);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        reportSend(null, outbox.accountKey, -1, 100);
    }

    /** Moves the message to the outbox and sends it. */
    public void sendMessage(long messageId, long accountId) {
        final long outboxId = findOrCreateMailbox(accountId, TYPE_OUTBOX);
        ContentValues values = new ContentValues();
        values.put("mailboxKey", outboxId);
        context.getContentResolver().update(ContentUris.withAppendedId(Message2.SYNCED_URI, messageId), values, null, null);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                syncMailbox(outboxId);
            }
        });
    }

    /** Answers a meeting request: 1 accept, 2 tentative, 3 decline. */
    public void sendMeetingResponse(final long messageId, final int response, final AttachmentListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MailMessageInfo result = ExchangeUtils.sendMeetingResponse(context, messageId, response) ? null
                        : new MailMessageInfo(MailMessageInfo.TYPE_IO_ERROR, "meeting response failed");
                reportMessage(listener, result, messageId, 100);
            }
        });
    }

    /** The body comes with the sync; the view only needs to hear that it is there. */
    public void loadMessageForView(long messageId, AttachmentListener listener) {
        reportMessage(listener, null, messageId, 100);
    }

    public boolean isAttachmentCached(long attachmentId, long accountId) {
        return AttachmentProvider.getAttachmentFilename(context, accountId, attachmentId).exists();
    }

    /** Puts the attachment's data, which came inline with the message, in its file for AttachmentProvider. */
    public void loadAttachment(final long attachmentId, final long messageId, long mailboxId, final long accountId,
            final AttachmentListener listener) {
        reportAttachment(listener, null, messageId, attachmentId, 0);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                MailMessageInfo result = null;
                try {
                    Attachment attachment = Attachment.load(context, attachmentId);
                    if (attachment == null) {
                        throw new IOException("no attachment " + attachmentId);
                    }
                    File file = AttachmentProvider.getAttachmentFilename(context, accountId, attachmentId);
                    if (!file.exists()) {
                        if (attachment.contentBytes == null && attachment.content == null) {
                            throw new IOException("attachment " + attachmentId + " has no data here");
                        }
                        byte[] data = attachment.contentBytes != null ? attachment.contentBytes
                                : attachment.content.getBytes("UTF-8");
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(data);
                        } catch (IOException e) {
                            file.delete();
                            throw e;
                        } finally {
                            out.close();
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("contentUri", AttachmentProvider.getAttachmentUri(accountId, attachmentId).toString());
                    context.getContentResolver().update(ContentUris.withAppendedId(Attachment.CONTENT_URI, attachmentId),
                            values, null, null);
                } catch (IOException e) {
                    EtpLog.warnWithThrowable(TAG, "attachment " + attachmentId, e);
                    result = new MailMessageInfo(MailMessageInfo.TYPE_IO_ERROR, e.toString());
                }
                reportAttachment(listener, result, messageId, attachmentId, 100);
            }
        });
    }

    /** Searches the server; the results arrive as SearchResult rows under the search key. */
    public void a(int requestId, final String searchKey, final long mailboxId, final int offset, final long accountId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int count = ExchangeUtils.searchMessages(context, accountId, mailboxId, searchKey, searchKey, offset);
                final MailMessageInfo result = count < 0
                        ? new MailSyncError(MailMessageInfo.TYPE_IO_ERROR, 0, "search failed") : null;
                report(null, new Report() {
                    public void to(AttachmentListener l) { l.onServerCheckProgress(result, searchKey, 100); }
                });
            }
        });
    }

    // ---- local changes

    private int updateMessages(String selection, String[] args, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else {
            values.put(column, (Long) value);
        }
        return context.getContentResolver().update(Message2.CONTENT_URI, values, selection, args);
    }

    private static String idList(long[] ids) {
        StringBuilder sb = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            sb.append(i == 0 ? "" : ",").append(ids[i]);
        }
        return sb.append(')').toString();
    }

    /** Sets the column on the messages of the conversations, each in its conversation's mailbox. */
    private int updateConversationMessages(long[] conversationIds, String column, boolean value) {
        String[] args = new String[conversationIds.length];
        StringBuilder sb = new StringBuilder("conversationId IN (");
        for (int i = 0; i < args.length; i++) {
            args[i] = Long.toString(conversationIds[i]);
            sb.append(i == 0 ? "?" : ",?");
        }
        return updateMessages(sb.append(") AND mailboxKey=(select mailboxKey from Conversation where Conversation._id=Message.conversationId)")
                .toString(), args, column, value);
    }

    public void setMessageRead(long messageId, boolean read) {
        updateMessages("_id=" + messageId, null, "flagRead", read);
    }

    /** Sets the read flag of the conversations' messages. */
    public void setMessagesRead(long[] conversationIds, boolean read) {
        updateConversationMessages(conversationIds, "flagRead", read);
    }

    public void setMessageFavorite(long messageId, boolean favorite) {
        updateMessages("_id=" + messageId, null, "flagFavorite", favorite);
    }

    /** Sets the favourite flag of the conversations' messages. */
    public void setMessagesFavorite(long[] conversationIds, boolean favorite) {
        updateConversationMessages(conversationIds, "flagFavorite", favorite);
    }

    /** Marks the conversation's messages in the mailbox read. */
    public void d(long conversationId, long mailboxId) {
        updateMessages("conversationId=? AND mailboxKey=?",
                new String[]{Long.toString(conversationId), Long.toString(mailboxId)}, "flagRead", true);
    }

    /** Marks the conversation's messages unread. */
    public void b(long conversationId) {
        updateMessages("conversationId=?", new String[]{Long.toString(conversationId)}, "flagRead", false);
    }

    /** Deletes the conversation's messages in the mailbox. */
    public void c(long conversationId, long mailboxId) {
        Cursor c = context.getContentResolver().query(Message2.CONTENT_URI, EmailContent.ID_PROJECTION,
                "conversationId=? AND mailboxKey=?", new String[]{Long.toString(conversationId), Long.toString(mailboxId)}, null);
        try {
            while (c != null && c.moveToNext()) {
                deleteMessage(c.getLong(0), mailboxId);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void moveMessages(long[] messageIds, long accountId, long mailboxId) {
        updateMessages(idList(messageIds), null, "mailboxKey", mailboxId);
    }

    /**
     * Moves the message to its account's trash; a message already in the trash, or a draft or
     * an unsent message, is deleted for good.
     */
    public void deleteMessage(long messageId, long mailboxId) {
        Message2 message = Message2.restoreMessage(context, messageId);
        if (message == null) {
            return;
        }
        Mailbox mailbox = Mailbox.getMailboxById(context, message.mailboxKey);
        int type = mailbox == null ? TYPE_TRASH : mailbox.type;
        if (type == TYPE_TRASH || type == TYPE_DRAFTS || type == TYPE_OUTBOX) {
            context.getContentResolver().delete(ContentUris.withAppendedId(Message2.CONTENT_URI, messageId), null, null);
        } else {
            long trashId = findOrCreateMailbox(message.accountKey, TYPE_TRASH);
            updateMessages("_id=" + messageId, null, "mailboxKey", trashId);
        }
    }

    public void b(long messageId, long mailboxId) {
        deleteMessage(messageId, mailboxId);
    }

    public void removeMessageFromMailbox(long messageId, long mailboxId) {
        deleteMessage(messageId, mailboxId);
    }

    public void removeMessagesFromMailbox(long[] messageIds, long mailboxId) {
        for (long id : messageIds) {
            deleteMessage(id, mailboxId);
        }
    }

    /** Deletes the message for good. */
    public void discardMessage(long messageId, long accountId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(Message2.CONTENT_URI, messageId), null, null);
    }

    /** Saves the message (a draft) into the account's mailbox of the type. */
    public void saveToMailbox(Message2 message, int mailboxType) {
        message.mailboxKey = findOrCreateMailbox(message.accountKey, mailboxType);
        message.flagLoaded = 1;
        message.conversationId = Conversation.findOrCreateConversation(context, message);
        if (message.isSaved()) {
            message.update(context, message.toContentValues());
        } else {
            message.save(context);
        }
    }

    /** The account's mailbox of the type; a local one is made when the server has none. */
    long findOrCreateMailbox(long accountId, int type) {
        long id = Mailbox.findMailboxIdForAccount(context, accountId, type);
        if (id != -1L) {
            return id;
        }
        Mailbox mailbox = new Mailbox();
        mailbox.accountKey = accountId;
        mailbox.type = type;
        mailbox.displayName = MailboxTypeNames.getInstance(context).getName(type);
        mailbox.syncInterval = -1;
        mailbox.save(context);
        return mailbox.id;
    }
}
