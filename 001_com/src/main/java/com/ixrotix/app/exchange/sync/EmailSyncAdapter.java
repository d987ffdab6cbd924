package com.ixrotix.app.exchange.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.MessageConversions;
import com.ixrotix.app.email.mail.Part;
import com.ixrotix.app.email.mail.mime.MimeMessage;
import com.ixrotix.app.email.mail.mime.MimeUtility;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.Body;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.exchange.ExchangeUtils;
import com.ixrotix.app.exchange.MessageMoveRequest;

import ixrotix.util.EtpLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Sync adapter for EAS email
 *
 */
public class EmailSyncAdapter extends AbstractSyncAdapter {
    private static final String[] MESSAGE_PROJECTION = new String[] {
            "flagRead", "mailboxKey", "syncServerId",
            "flagFavorite"
    };
    private static final String[] SYNC_ID_PROJECTION = new String[] {
            "_id", "syncServerId"
    };
    static final String[] SUBJECT_PROJECTION = new String[] {
            "_id", "subject"
    };

    String[] mBindArguments = new String[2];
    /**
     * Shared scratch array that buildDeleteOperations and isReferenced both overwrite. Each caller
     * must use it before the next call refills it.
     */
    String[] mBindArgument = new String[1];
    ArrayList<Long> mDeletedIdList = new ArrayList<Long>();
    ArrayList<Long> mUpdatedIdList = new ArrayList<Long>();
    ArrayList<PendingFollowUp> mFollowUpList = new ArrayList<PendingFollowUp>();
    boolean mMoreAvailable = false;
    boolean anyChangeFound = false;

    public EmailSyncAdapter(Mailbox mailbox, ExchangeUtils accountManagerStub) {
        super(mailbox, accountManagerStub);
    }

    @Override
    public boolean parse(InputStream inputStream) throws IOException {
        MessageStreamParser mp = new MessageStreamParser(this, inputStream, this);
        // Reset on each call so that changes from an earlier batch do not count again.
        anyChangeFound = false;
        boolean moreFound = mp.parse();
        mMoreAvailable = mp.isMoreAvailable();
        // Pending follow-ups keep this returning true, so the sync continues until sendSyncOptions
        // finds no flagLoaded=2 messages.
        return anyChangeFound || !mFollowUpList.isEmpty() || moreFound;
    }

    @Override
    public boolean hasMoreAvailable() {
        return mMoreAvailable;
    }

    @Override
    public boolean isSyncable() {
        // Only a positive value counts as syncable, so 0 and negative (unknown) values do not.
        return ContentResolver.getIsSyncable(mAmAccount, "com.ixrotix.app.email.provider") > 0;
    }

    @Override
    public String getCollectionName() {
        return "Email";
    }

    private void buildDeleteOperations(ArrayList<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder builder;

        // Delete any deleted messages
        for (long id : mDeletedIdList) {
            builder = ContentProviderOperation
                    .newDelete(ContentUris.withAppendedId(Message2.DELETED_URI, id));
            ops.add(builder.build());
        }
        // And delete any updated messages
        for (long id: mUpdatedIdList) {
            builder = ContentProviderOperation
                    .newDelete(ContentUris.withAppendedId(Message2.UPDATED_URI, id));
            ops.add(builder.build());
        }
        // Also remove the messages of this mailbox that have flag 512 set
        mBindArgument[0] = Long.toString(mMailbox.id);
        // Removes every message in this mailbox with bit 512 set, whatever is in the id lists.
        // This only runs when cleanup finds at least one queued deletion or update.
        ops.add(ContentProviderOperation
                .newDelete(Message2.CONTENT_URI)
                .withSelection("mailboxKey=? AND (flags&512)!=0", mBindArgument)
                .build());
    }

    @Override
    public void cleanup() {
        // Delete the deletions and updates
        if (!mDeletedIdList.isEmpty() || !mUpdatedIdList.isEmpty()) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            buildDeleteOperations(ops);
            try {
                mContext.getContentResolver().applyBatch("com.ixrotix.app.email.provider", ops);
            } catch (RemoteException e) {
                // There is nothing sensible to be done here
            } catch (OperationApplicationException e) {
                // There is nothing sensible to be done here
            }
        }
    }

    private String twoDigits(int p) {
        // Pads only values 0 to 9: 7 becomes "07" and 12 stays "12".
        return p < 10 ? "0" + (char)('0' + p) : Integer.toString(p);
    }

    public String formatTimestamp(Calendar gc) {
        // Calendar months are 0-based, so month field 2 becomes "03". The trailing "Z" is literal,
        // so the calendar must already be in GMT, as the caller's calendar is.
        return (gc.get(GregorianCalendar.YEAR) + "-" +
                twoDigits(gc.get(GregorianCalendar.MONTH) + 1) + "-" +
                twoDigits(gc.get(GregorianCalendar.DATE)) + "T" +
                twoDigits(gc.get(GregorianCalendar.HOUR_OF_DAY)) + ':' +
                twoDigits(gc.get(GregorianCalendar.MINUTE)) + ':' +
                twoDigits(gc.get(GregorianCalendar.SECOND)) + ".000Z");
    }

    private boolean isReferenced(ContentResolver cv, long messageId) {
        // Are there any Body records that refer to this id?
        mBindArgument[0] = Long.toString(messageId);
        Cursor c = cv.query(Body.CONTENT_URI, Body.ID_PROJECTION, "sourceMessageKey=?",
                mBindArgument, null);
        try {
            // If so, make sure we don't delete the message itself
            if (c.moveToFirst())
                return true;
        } finally {
            c.close();
        }
        return false;
    }

    /**
     * Writes delete commands for the deleted messages of this mailbox and fills ids with
     * their ids. Messages that a Body record still refers to are postponed.
     *
     * @param s the writer for the request
     * @param ids the ArrayList we're going to fill with the ids of the handled messages
     * @param first whether the Commands tag (22) still has to be started
     * @return whether the Commands tag still has to be started
     * @throws IOException
     */
    boolean queueDeletions(SyncWriter s, ArrayList<Long> ids, boolean first)
            throws IOException {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor c = resolver.query(Message2.DELETED_URI, Message2.LIST_PROJECTION,
                "mailboxKey=" + mMailbox.id,
                null, null);
        ids.clear();

        try {
            while (c.moveToNext()) {
                // Deletions are only sent to the server when the account allows it
                if (!mAccount.mKeepDeletedOnServer) {
                    String sid = c.getString(11);
                    if (sid == null) {
                        continue;
                    } else if (isReferenced(resolver, c.getLong(0))) {
                        log(new String[] {"Postponing deletion of referenced message: ", sid});
                        continue;
                    }
                    // The Commands tag (22) is opened once, lazily, by whichever step first writes
                    // a command. The returned flag lets sendLocalChanges close it at the end only
                    // if it was opened.
                    if (first) {
                        s.start(22);
                        first = false;
                    }
                    s.start(9).data(13, sid).end();
                }
                // And queue up the id
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return first;
    }

    @Override
    public boolean sendLocalChanges(SyncWriter s) throws IOException {
        ContentResolver cr = mContext.getContentResolver();
        String filter = getEmailFilter();
        // Nothing is sent for filter "0" or for mailboxes of type 3 and 4
        if (filter.equals("0") ||
                mMailbox.type == 3
                || mMailbox.type == 4) return false;
        // We've got to handle total deletion, read/unread, and flagged
        // Ignore messages not yet synced to the server
        boolean first = true;

        first = queueDeletions(s, mDeletedIdList, first);

        // Send a tag 10 command for each pending follow-up message
        if (!mFollowUpList.isEmpty()) {
            if (first) {
                s.start(22);
                first = false;
            }
            for (PendingFollowUp d: mFollowUpList) {
                s.start(10).data(13, d.serverId).end();
            }
        }
        long accountMailboxId =
            Mailbox.findMailboxIdForAccount(mContext, mMailbox.accountKey, 6);
        // Now, find the messages that have been updated
        Cursor c = cr.query(Message2.UPDATED_URI, Message2.LIST_PROJECTION,
                "mailboxKey=" + mMailbox.id, null, null);
        mUpdatedIdList.clear();
        try {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                mUpdatedIdList.add(id);
                // We load the current version of the message
                Cursor cc = cr.query(
                        ContentUris.withAppendedId(Message2.CONTENT_URI, id),
                        MESSAGE_PROJECTION, null, null, null);
                try {
                    if (cc.moveToFirst()) {
                        String serverId = cc.getString(2);
                        // The id was already added to mUpdatedIdList, so its updated row is
                        // dropped in cleanup without any command being sent.
                        if (serverId == null) // Safety check; this shouldn't ever be true
                            continue;

                        // A message now in the account's mailbox of type 6 is deleted on the server
                        if (!mAccount.mKeepDeletedOnServer &&
                                cc.getLong(1) ==
                                        accountMailboxId) {
                            if (first) {
                                s.start(22);
                                first = false;
                            }
                            s.start(9).data(13, serverId).end();
                            continue;
                        }

                        // Check whether the message has been moved
                        long newMailboxKey = cc.getLong(1);
                        long oldMailboxKey = c.getLong(9);
                        if (newMailboxKey != oldMailboxKey) {
                            // If so, add it to our mail to be moved
                            mService.addMoveRequest(new MessageMoveRequest(id, newMailboxKey));
                            // Don't update it if we've just moved it
                            mUpdatedIdList.remove(id);
                        }

                        boolean read = false;
                        boolean flag = false;
                        int flags = 0;
                        int flagRead = 0;
                        // Favorite flags are only synced from protocol version 12.0 on
                        if (mService.mProtocolVersion >= 12.0) {
                            flags = cc.getInt(3);
                            flag = (flags != c.getInt(6));
                        }
                        if (!mAccount.mIgnoreReadState) {
                            flagRead = cc.getInt(0);
                            read = (flagRead != c.getInt(4));
                        }
                        // If change to read or flagged (favorite)
                        if (flag || read) {
                            if (first) {
                                s.start(22);
                                first = false;
                            }
                            // Make the change to the Exchange server
                            s.start(8).data(13, c.getString(11)).start(29);
                            if (read) {
                                s.data(149,
                                        Integer.toString(flagRead));
                            }
                            if (flag) {
                                  // A non-zero flags value sends a follow-up block whose start and
                                  // due times are both now and whose other two times are now plus
                                  // seven days. Zero sends an empty tag 186.
                                  if (flags != 0) {
                                      s.start(186).data(187, "2");
                                      s.data(189, "FollowUp");
                                      long now = System.currentTimeMillis();
                                      Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
                                      cal.setTimeInMillis(now);
                                      String nowTime = formatTimestamp(cal);
                                      s.data(606, nowTime).data(607, nowTime);
                                      // 7*24*60*60*1000 = 604,800,000 ms, which is seven days and
                                      // still fits in an int before being added to the long.
                                      cal.setTimeInMillis(now + (7*24*60*60*1000));
                                      String monthTime = formatTimestamp(cal);
                                      s.data(588, monthTime).data(589, monthTime);
                                      s.end();
                                  } else {
                                      s.tag(186);
                                  }
                            }
                            // Closes tag 29 and the tag 8 change.
                            s.end().end();
                        }

                    }
                } finally {
                    cc.close();
                }
            }
        } finally {
            c.close();
        }
        // Closes tag 22 only if some step opened it.
        if (!first) s.end();
        return false;
    }

    @Override
    public void sendSyncOptions(Double protocolVersion, SyncWriter s)
            throws IOException {
        // Don't assume we'll find anything
        mFollowUpList.clear();
        // Get the messages of this mailbox with flagLoaded=2
        Cursor c = mContext.getContentResolver().query(
                Message2.CONTENT_URI, SYNC_ID_PROJECTION,
                "flagLoaded=2 AND mailboxKey=?",
                new String[] {Long.toString(mMailbox.id)}, null);
        try {
            while (c.moveToNext()) {
                mFollowUpList.add(new PendingFollowUp(c.getLong(0),
                        c.getString(1)));
            }
        } finally {
            c.close();
        }
        // With follow-ups pending, a different option block is sent instead of the usual one.
        if (mFollowUpList.isEmpty()) {

            s.tag(30);
            s.tag(19);
            s.data(21, "5");
            s.start(23);
            s.data(24, getFilterType());
            if (Email.isMimeSupportEnabled(mContext))
                s.data(34, "2");
            if (protocolVersion >= 12.0) {
                s.start(1093);
                s.data(1094, "2");
                s.data(1095, "200000");
                s.end();
                // The first end closes tag 1093 and the second closes tag 23.
                s.end();
            } else {
                if (!Email.isMimeSupportEnabled(mContext))
                    s.data(34, "2");
                s.data(35, "7");
                s.end();
            }
        } else {
            // Do not send WindowSize; use the default
            s.start(23);
            s.data(34, "0");
            s.data(25, "7");
            s.end();
        }
    }

    private String getFilterType() {
        String filter;

        // Lookback values 1 to 5 map to the same digit, 6 maps to "0", and any other value falls
        // back to "3".
        switch (mAccount.mSyncLookback) {
            case 1:
                filter = "1";
                break;
            case 2:
                filter = "2";
                break;
            case 3:
                filter = "3";
                break;
            case 4:
                filter = "4";
                break;
            case 5:
                filter = "5";
                break;
            case 6:
                filter = "0";
                break;
            default:
                filter = "3";
                break;
        }
        return filter;
    }

    /**
     * Parse MIME data
     *
     * @param msg the message we're building
     * @param mimeData the MIME data we're parsing
     * @param truncated whether or not the sender truncated the MIME data
     * @throws IOException
     */
    private void parseMessage(Message2 msg, String mimeData, boolean truncated)
            throws IOException {
        try {
            // getBytes uses the platform default charset, so the byte count can differ from the
            // string length.
            byte[] mimeDataBytes = mimeData.getBytes();
            InputStream in = new ByteArrayInputStream(mimeDataBytes);

            // Truncation mode handed on when collecting the parts
            int trunc = (truncated ? 1 : 0);

            EtpLog.info("TRUNC-EmailSyncAdapter", truncated ? "Divide truncated" : "Divide did not truncate");
            EtpLog.info("TRUNC-EmailSyncAdapter", "mimeData length: " + mimeDataBytes.length);

            // Parse this into a mime message; exceptions will be thrown

            MimeMessage mimeMessage;

            try {
                mimeMessage = new MimeMessage(in);
            } catch (IOException e) {

                // Something went wrong

                EtpLog.info("TRUNC-EmailSyncAdapter", "Try to recover");

                // Zero up to the last three bytes and try again
                for (int i = 0, mimeDataLen = mimeDataBytes.length; i < 3 && mimeDataLen > i + 1; i++) {
                    // Up to three trailing bytes are zeroed, but the first byte is never touched:
                    // a length of 4 zeroes indices 3, 2 and 1, a length of 2 zeroes only index 1,
                    // and a length of 1 changes nothing. The same array is then re-read from the
                    // start.
                    mimeDataBytes[mimeDataLen - i - 1] = 0x00;
                }

                in = new ByteArrayInputStream(mimeDataBytes);

                try {
                    mimeMessage = new MimeMessage(in);

                    // Recovered

                    if (truncated) {
                        trunc = 2;
                    }

                } catch (IOException ee) {

                    // Irrecoverable; continue with an empty message.

                    in = new ByteArrayInputStream(new byte[0]);
                    // With an empty message, part collection still runs, so the message ends up
                    // with empty content and no calendar attachments.
                    mimeMessage = new MimeMessage(in);

                    trunc = (truncated ? 3 : 4);

                    // Report the failure with a debug broadcast
                    if (mContext != null) {
                        // The broadcast is only sent when a context is present.
                        Intent debugIntent = new Intent("com.ixrotix.intent.action.SEND_DEBUG_MESSAGE");
                        debugIntent.putExtra("title", "Mail sync failure debug message");

                        mContext.sendBroadcast(debugIntent);
                    } else {
                        EtpLog.info("TRUNC-EmailSyncAdapter", "context is null, cannot send debug message");
                    }

                }
            }

            ArrayList<Part> calendarParts = new ArrayList<Part>();
            ArrayList<Part> attachments = new ArrayList<Part>();
            ArrayList<Part> viewables = new ArrayList<Part>();

            MimeUtility.collectParts(mimeMessage, viewables,
                attachments, calendarParts, trunc,
                mContext
            );

            Body body = new Body();
            MessageConversions.updateBodyFields(body, msg, viewables);
            // Only the html and text content are copied from the temporary Body.
            msg.htmlContent = body.htmlContent;
            msg.textContent = body.textContent;
            ArrayList<Attachment> atts = new ArrayList<Attachment>();

            // Each calendar part becomes a meeting.ics attachment
            int iCal = 16;
            for (Part part: calendarParts) {
                Attachment att = new Attachment();
                att.fileName = "meeting.ics";
                att.mimeType = "text/calendar; method=REQUEST";
                att.flags = iCal;
                byte[] bytes = readAll(part.getBody().getInputStream());
                att.contentBytes = bytes;
                att.size = bytes.length;
                atts.add(att);
            }
            // Set the attachments in the message
            msg.attachments = atts;
        } catch (com.ixrotix.app.email.mail.MailMessageInfo me) {
            // Only the message text is carried over to the IOException.
            throw new IOException(me.getMessage());
        }
    }

    private byte[] readAll(InputStream in) {
        ByteArrayOutputStream baos = null;
        final int BUF_SIZE = 4096;
        byte[] buf = null;
        try {
            baos = new ByteArrayOutputStream();
            buf = new byte[BUF_SIZE];
            for (;;) {
                // Reads in 4096-byte chunks until end of stream. The stream is not closed here.
                final int bytesRead = in.read(buf, 0, buf.length);
                if (bytesRead == -1)
                    break;
                baos.write(buf, 0, bytesRead);
            }
            baos.flush();
            return baos.toByteArray();
        } catch (IOException ioe) {
            return null;
        }
    }
}
