package com.ixrotix.app.exchange;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.ixrotix.app.email.provider.Body;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.email.provider.SearchResult;
import com.ixrotix.app.exchange.sync.AbstractSyncAdapter;
import com.ixrotix.app.exchange.sync.CalendarCollectionAdapter;
import com.ixrotix.app.exchange.sync.ContactsCollectionAdapter;
import com.ixrotix.app.exchange.sync.EmailSyncAdapter;
import com.ixrotix.app.exchange.sync.SyncRequestBuilder;
import com.ixrotix.app.exchange.sync.SyncResponseParser;
import com.ixrotix.app.exchange.sync.SyncWriter;
import com.ixrotix.app.exchange.sync.TaskCollectionAdapter;
import com.ixrotix.app.exchange.sync.WbxmlDecoder;

import ixrotix.data.CalendarUris;
import ixrotix.util.EtpLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The ActiveSync connection of one Exchange (or Lotus Traveler) account: the HTTP transport to
 * the server that the account's HostAuth names, the protocol version, folder sync, the Sync loop
 * of a mailbox with its message moves, and the Search, Settings (out of office), SendMail,
 * SmartForward and MeetingResponse commands.
 */
public class ExchangeUtils {
    public final Context mContext;
    public final EmailContent.Account mAccount;
    public double mProtocolVersion = 12.1;
    private final EmailContent.HostAuth mHostAuth;
    private final ArrayList<MessageMoveRequest> mMoveRequests = new ArrayList<MessageMoveRequest>();

    public ExchangeUtils(Context context, EmailContent.Account account) {
        mContext = context;
        mAccount = account;
        mHostAuth = EmailContent.HostAuth.restoreHostAuthWithId(context, account.mHostAuthKeyRecv);
        if (account.mProtocolVersion != null) {
            mProtocolVersion = Double.parseDouble(account.mProtocolVersion);
        }
    }

    public void addMoveRequest(MessageMoveRequest request) {
        mMoveRequests.add(request);
    }

    // ---- transport

    private String url(String cmd, String extra) throws IOException {
        boolean ssl = (mHostAuth.flags & EmailContent.HostAuth.FLAG_SSL) != 0;
        String device = mAccount.mCompatibilityUuid == null ? "0" : mAccount.mCompatibilityUuid.replace("-", "");
        return (ssl ? "https://" : "http://") + mHostAuth.address
                + (mHostAuth.port > 0 ? ":" + mHostAuth.port : "")
                + "/Microsoft-Server-ActiveSync?Cmd=" + cmd
                + "&User=" + URLEncoder.encode(mHostAuth.login, "UTF-8")
                + "&DeviceId=" + device + "&DeviceType=Android" + (extra == null ? "" : extra);
    }

    private HttpURLConnection open(String method, String cmd, String extra) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url(cmd, extra)).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        String login = (mHostAuth.domain != null && mHostAuth.domain.length() > 0
                ? mHostAuth.domain + "\\" : "") + mHostAuth.login + ":" + mHostAuth.password;
        conn.setRequestProperty("Authorization", "Basic "
                + Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        conn.setRequestProperty("MS-ASProtocolVersion", String.valueOf(mProtocolVersion));
        conn.setRequestProperty("User-Agent", "Android-EAS");
        return conn;
    }

    /** Asks the server which protocol versions it speaks and takes the highest one known here. */
    public void checkProtocolVersion() throws IOException {
        HttpURLConnection conn = open("OPTIONS", "", null);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("OPTIONS: HTTP " + conn.getResponseCode());
            }
            String versions = conn.getHeaderField("MS-ASProtocolVersions");
            double best = 2.5;
            for (String v : versions == null ? new String[0] : versions.split(",")) {
                double version = Double.parseDouble(v.trim());
                if (version <= 12.1 && version > best) best = version;
            }
            mProtocolVersion = best;
            mAccount.mProtocolVersion = String.valueOf(best);
            ContentValues cv = new ContentValues();
            cv.put("protocolVersion", mAccount.mProtocolVersion);
            mAccount.update(mContext, cv);
        } finally {
            conn.disconnect();
        }
    }

    /** Posts one command and returns the response body (empty when the server sent none). */
    public byte[] post(String cmd, String extra, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = open("POST", cmd, extra);
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            int code = conn.getResponseCode();
            if (code != 200) {
                throw new IOException(cmd + ": HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private byte[] post(String cmd, SyncWriter s) throws IOException {
        return post(cmd, null, s.toByteArray(), "application/vnd.ms-sync.wbxml");
    }

    private static void parse(WbxmlDecoder decoder) throws IOException {
        try {
            decoder.parseResponse();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    // ---- folders

    /** Maps an ActiveSync folder type to the app's mailbox type. */
    static int mailboxType(int folderType) {
        switch (folderType) {
            case 2: return 0;
            case 3: return 3;
            case 4: return 6;
            case 5: return 5;
            case 6: return 4;
            case 7: case 15: return 67;
            case 8: case 13: return 65;
            case 9: case 14: return 66;
            default: return 1;
        }
    }

    /** Brings the account's folder list up to date with the server's. */
    public void syncFolders() throws IOException {
        final String key = mAccount.mSyncKey == null ? "0" : mAccount.mSyncKey;
        SyncWriter s = new SyncWriter();
        s.start(470).data(466, key).end().done();
        parse(new WbxmlDecoder(new ByteArrayInputStream(post("FolderSync", s))) {
            @Override
            public boolean parseResponse() throws IOException {
                if (nextTag(0) != 470) throw new IOException("FolderSync: no answer");
                while (nextTag(470) != END) {
                    if (tag == 460) {
                        int status = getValueInt();
                        if (status != 1) throw new IOException("FolderSync status " + status);
                    } else if (tag == 466) {
                        mAccount.mSyncKey = getValue();
                        ContentValues cv = new ContentValues();
                        cv.put("syncKey", mAccount.mSyncKey);
                        mAccount.update(mContext, cv);
                    } else if (tag == 462) {
                        while (nextTag(462) != END) {
                            if (tag == 463 || tag == 465 || tag == 464) {
                                folderChange(this, tag);
                            } else {
                                skipTag();
                            }
                        }
                    } else {
                        skipTag();
                    }
                }
                return true;
            }
        });
    }

    private void folderChange(WbxmlDecoder d, int change) throws IOException {
        Mailbox box = new Mailbox();
        int folderType = 1;
        while (d.nextTag(change) != WbxmlDecoder.END) {
            switch (d.tag) {
                case 455: box.displayName = d.getValue(); break;
                case 456: box.serverId = d.getValue(); break;
                case 457: box.parentServerId = d.getValue(); break;
                case 458: folderType = d.getValueInt(); break;
                default: d.skipTag();
            }
        }
        String[] args = {box.serverId, Long.toString(mAccount.id)};
        if (change == 464) {
            mContext.getContentResolver().delete(Mailbox.CONTENT_URI, "serverId=? AND accountKey=?", args);
        } else if (change == 465) {
            ContentValues cv = new ContentValues();
            cv.put("displayName", box.displayName);
            cv.put("parentServerId", box.parentServerId);
            mContext.getContentResolver().update(Mailbox.CONTENT_URI, cv, "serverId=? AND accountKey=?", args);
        } else if (EmailContent.countRows(mContext, Mailbox.CONTENT_URI, "serverId=? AND accountKey=?", args) == 0) {
            box.accountKey = mAccount.id;
            box.type = mailboxType(folderType);
            box.delimiter = '/';
            box.syncLookback = mAccount.mSyncLookback;
            // The inbox and the calendar, contacts and tasks folders sync by themselves; other
            // folders when the user turns them on
            box.syncInterval = box.type == 0 || box.type >= 65 ? -3 : -1;
            box.save(mContext);
            if (box.type == 65) {
                // The account's calendar, which events of the account (e.g. invitations) go to
                ContentValues calendar = new ContentValues();
                calendar.put("name", box.serverId);
                calendar.put("displayName", box.displayName);
                calendar.put("ownerAccount", mAccount.mEmailAddress);
                calendar.put("_sync_account", mAccount.mEmailAddress);
                calendar.put("_sync_account_type", AbstractSyncAdapter.ACCOUNT_TYPE);
                mContext.getContentResolver().insert(CalendarUris.CONTENT_URI, calendar);
            }
        }
    }

    // ---- mailbox sync

    /** Runs Sync for the mailbox until the server has nothing more, then sends its moves. */
    public void syncMailbox(Mailbox mailbox) throws IOException {
        AbstractSyncAdapter adapter;
        if (mailbox.type == 67) {
            adapter = new TaskCollectionAdapter(mailbox, this);
        } else if (mailbox.type == 65) {
            adapter = new CalendarCollectionAdapter(mailbox, this);
        } else if (mailbox.type == 66) {
            adapter = new ContactsCollectionAdapter(mailbox, this);
        } else if (mailbox.type < 64) {
            adapter = new EmailSyncAdapter(mailbox, this);
        } else {
            return;
        }
        if (!adapter.isSyncable()) {
            SyncManager.log("Not syncable: " + mailbox.displayName);
            return;
        }
        boolean more;
        do {
            String key = mailbox.syncKey == null ? "0" : mailbox.syncKey;
            boolean initial = key.equals("0");
            SyncWriter s = new SyncWriter();
            s.start(5).start(28).start(15);
            if (mProtocolVersion < 12.1) {
                s.data(16, adapter.getCollectionName());
            }
            s.data(11, key).data(18, mailbox.serverId);
            if (!initial) {
                adapter.sendSyncOptions(mProtocolVersion, s);
                adapter.sendLocalChanges(s);
            }
            s.end().end().end().done();
            more = adapter.parse(new ByteArrayInputStream(post("Sync", s))) || initial;
            adapter.cleanup();
        } while (more);
        sendMoves(mailbox);
    }

    private void sendMoves(Mailbox mailbox) throws IOException {
        if (mMoveRequests.isEmpty()) {
            return;
        }
        ArrayList<MessageMoveRequest> moves = new ArrayList<MessageMoveRequest>(mMoveRequests);
        mMoveRequests.clear();
        for (final MessageMoveRequest move : moves) {
            Message2 msg = Message2.restoreMessage(mContext, move.messageId);
            Mailbox to = Mailbox.getMailboxById(mContext, move.mailboxId);
            if (msg == null || to == null) {
                continue;
            }
            SyncWriter s = new SyncWriter();
            s.start(325).start(326).data(327, msg.syncServerId).data(328, mailbox.serverId)
                    .data(329, to.serverId).end().end().done();
            parse(new WbxmlDecoder(new ByteArrayInputStream(post("MoveItems", s))) {
                @Override
                public boolean parseResponse() throws IOException {
                    int status = 0;
                    String newId = null;
                    if (nextTag(0) != 325) throw new IOException("MoveItems: no answer");
                    while (nextTag(325) != END) {
                        if (tag != 330) {
                            skipTag();
                            continue;
                        }
                        while (nextTag(330) != END) {
                            if (tag == 331) status = getValueInt();
                            else if (tag == 332) newId = getValue();
                            else skipTag();
                        }
                    }
                    if (status == 3 && newId != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("syncServerId", newId);
                        mContext.getContentResolver().update(
                                ContentUris.withAppendedId(Message2.SYNCED_URI, move.messageId), cv, null, null);
                    }
                    // Moved, or refused for good: the pending change is done either way
                    mContext.getContentResolver().delete(
                            ContentUris.withAppendedId(Message2.UPDATED_URI, move.messageId), null, null);
                    return status == 3;
                }
            });
        }
    }

    // ---- search

    /**
     * Searches the account's mail on the server and stores the results as SearchResult rows
     * under searchKey, for the mailbox given. Returns the number of results, or -1 on failure.
     */
    public static int searchMessages(Context context, long accountId, long mailboxId, String searchKey,
            String query, int offset) {
        EmailContent.Account account = EmailContent.Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            return -1;
        }
        try {
            ExchangeUtils service = new ExchangeUtils(context, account);
            SyncRequestBuilder request = new SyncRequestBuilder(new SearchRequest(query, offset));
            SyncResponseParser parser = new SyncResponseParser(
                    new ByteArrayInputStream(service.post("Search", request.getEncoder())));
            parse(parser);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (Object item : parser.getItems()) {
                SearchResult sr = (SearchResult) item;
                sr.searchKey = searchKey;
                sr.accountKey = accountId;
                sr.mailboxServerId = mailboxId;
                sr.addOperations(ops, SearchResult.existsByLongId(context, sr.longId));
            }
            context.getContentResolver().applyBatch(EmailContent.AUTHORITY, ops);
            return parser.getItems().size();
        } catch (Exception e) {
            EtpLog.warnWithThrowable("ExchangeUtils", "search failed", e);
            return -1;
        }
    }

    // ---- out of office

    private static String utc(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    private static long parseUtc(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** The account's out-of-office settings as the server holds them, or null on failure. */
    public static OofSettings loadOofSettings(Context context, EmailContent.Account account) {
        try {
            SyncWriter s = new SyncWriter();
            s.start(1157).start(1161).start(1159).data(1171, "TEXT").end().end().end().done();
            byte[] answer = new ExchangeUtils(context, account).post("Settings", s);
            final OofSettings settings = new OofSettings();
            parse(new WbxmlDecoder(new ByteArrayInputStream(answer)) {
                @Override
                public boolean parseResponse() throws IOException {
                    if (nextTag(0) != 1157) throw new IOException("Settings: no answer");
                    readOof(1157);
                    return true;
                }

                private void readOof(int parent) throws IOException {
                    while (nextTag(parent) != END) {
                        switch (tag) {
                            case 1158:
                                if (getValueInt() != 1) throw new IOException("Settings status");
                                break;
                            case 1161:
                            case 1159:
                                readOof(tag);
                                break;
                            case 1162: settings.oofState = getValueInt(); break;
                            case 1163: settings.startTime = parseUtc(getValue()); break;
                            case 1164: settings.endTime = parseUtc(getValue()); break;
                            case 1165: readMessage(); break;
                            default: skipTag();
                        }
                    }
                }

                private void readMessage() throws IOException {
                    boolean internal = false;
                    boolean enabled = false;
                    String reply = null;
                    while (nextTag(1165) != END) {
                        if (tag == 1166) {
                            internal = true;
                            skipTag();
                        } else if (tag == 1169) {
                            enabled = getValueInt() == 1;
                        } else if (tag == 1170) {
                            reply = getValue();
                        } else {
                            skipTag();
                        }
                    }
                    if (internal && enabled) settings.replyMessage = reply;
                }
            });
            return settings;
        } catch (IOException e) {
            EtpLog.warnWithThrowable("ExchangeUtils", "loading out-of-office settings failed", e);
            return null;
        }
    }

    /** Sends the account's out-of-office settings to the server; true when it took them. */
    public static boolean saveOofSettings(Context context, EmailContent.Account account, OofSettings settings) {
        try {
            SyncWriter s = new SyncWriter();
            s.start(1157).start(1161).start(1160).data(1162, Integer.toString(settings.oofState));
            if (settings.oofState == 2) {
                s.data(1163, utc(settings.startTime)).data(1164, utc(settings.endTime));
            }
            boolean enabled = settings.replyMessage != null && settings.replyMessage.length() > 0;
            s.start(1165).tag(1166).data(1169, enabled ? "1" : "0");
            if (enabled) {
                s.data(1170, settings.replyMessage).data(1171, "TEXT");
            }
            s.end().end().end().end().done();
            byte[] answer = new ExchangeUtils(context, account).post("Settings", s);
            final int[] status = {0};
            parse(new WbxmlDecoder(new ByteArrayInputStream(answer)) {
                @Override
                public boolean parseResponse() throws IOException {
                    if (nextTag(0) != 1157) throw new IOException("Settings: no answer");
                    read(1157);
                    return true;
                }

                private void read(int parent) throws IOException {
                    while (nextTag(parent) != END) {
                        if (tag == 1161) {
                            read(1161);
                        } else if (tag == 1158) {
                            int value = getValueInt();
                            // The command's status, then the Oof part's
                            status[0] = status[0] == 0 || value != 1 ? value : status[0];
                        } else {
                            skipTag();
                        }
                    }
                }
            });
            return status[0] == 1;
        } catch (IOException e) {
            EtpLog.warnWithThrowable("ExchangeUtils", "saving out-of-office settings failed", e);
            return false;
        }
    }

    /** Whether a sync of the mailbox is under way. */
    public static boolean a(long mailboxId) {
        return SyncManager.isSyncing(mailboxId);
    }

    // ---- sending

    private static String header(String name, String value) {
        return value == null || value.length() == 0 ? "" : name + ": " + value + "\r\n";
    }

    /**
     * Sends a message of the outbox: SmartForward when it quotes a message of the server and
     * the account allows it, else SendMail. The sent message is removed from the outbox; the
     * server keeps the copy in its Sent Items. Returns whether the server took it.
     */
    public static boolean sendMessage(Context context, long messageId) {
        Message2 msg = Message2.restoreMessage(context, messageId);
        if (msg == null) {
            return false;
        }
        EmailContent.Account account = EmailContent.Account.restoreAccountWithId(context, msg.accountKey);
        if (account == null) {
            return false;
        }
        String html = Body.getHtmlContent(context, messageId);
        String text = Body.getTextContent(context, messageId);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        String mime = header("Date", date.format(new Date()))
                + header("From", account.mSenderName == null ? account.mEmailAddress
                        : "\"" + account.mSenderName + "\" <" + account.mEmailAddress + ">")
                + header("To", addresses(msg.toList)) + header("Cc", addresses(msg.ccList))
                + header("Bcc", addresses(msg.bccList)) + header("Subject", msg.subject)
                + "MIME-Version: 1.0\r\n"
                + "Content-Type: " + (html != null && text == null ? "text/html" : "text/plain")
                + "; charset=utf-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n"
                + (text != null ? text : html == null ? "" : html);
        String command = "SendMail";
        String extra = "&SaveInSent=T";
        long sourceId = Body.getSourceMessageKey(context, messageId);
        Message2 source = sourceId > 0 ? Message2.restoreMessage(context, sourceId) : null;
        if (source != null && source.syncServerId != null
                && (account.flags & EmailContent.Account.FLAGS_SMART_FORWARD) != 0) {
            Mailbox box = Mailbox.getMailboxById(context, source.mailboxKey);
            if (box != null) {
                command = "SmartForward";
                try {
                    extra += "&ItemId=" + URLEncoder.encode(source.syncServerId, "UTF-8")
                            + "&CollectionId=" + URLEncoder.encode(box.serverId, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        if (command.equals("SendMail")) {
            // Not a smart reply/forward: the server adds no original, so the quoted part goes along.
            String intro = Body.getIntroText(context, messageId);
            String reply = Body.getTextReply(context, messageId);
            if (intro != null || reply != null) {
                mime += "\r\n\r\n" + (intro == null ? "" : intro + "\r\n") + (reply == null ? "" : reply);
            }
        }
        try {
            new ExchangeUtils(context, account).post(command, extra,
                    mime.getBytes(StandardCharsets.UTF_8), "message/rfc822");
        } catch (IOException e) {
            EtpLog.warnWithThrowable("ExchangeUtils", "sending failed", e);
            return false;
        }
        context.getContentResolver().delete(ContentUris.withAppendedId(Message2.SYNCED_URI, messageId), null, null);
        return true;
    }

    /** The addresses of a packed address list as a header value. */
    private static String addresses(String packed) {
        if (packed == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        com.ixrotix.app.email.mail.MailAddress[] list = com.ixrotix.app.email.mail.MailAddress.parse(packed);
        for (int i = 0; list != null && i < list.length; i++) {
            if (i > 0) sb.append(", ");
            String personal = list[i].getPersonal();
            sb.append(personal == null ? list[i].getAddress() : "\"" + personal + "\" <" + list[i].getAddress() + ">");
        }
        return sb.toString();
    }

    /**
     * Answers a meeting request: response 1 accepts, 2 accepts tentatively, 3 declines. Returns
     * whether the server took the answer.
     */
    public static boolean sendMeetingResponse(Context context, long messageId, int response) {
        Message2 msg = Message2.restoreMessage(context, messageId);
        Mailbox box = msg == null ? null : Mailbox.getMailboxById(context, msg.mailboxKey);
        EmailContent.Account account = msg == null ? null
                : EmailContent.Account.restoreAccountWithId(context, msg.accountKey);
        if (box == null || account == null || msg.syncServerId == null) {
            return false;
        }
        try {
            SyncWriter s = new SyncWriter();
            s.start(519).start(521).data(524, Integer.toString(response)).data(518, box.serverId)
                    .data(520, msg.syncServerId).end().end().done();
            byte[] answer = new ExchangeUtils(context, account).post("MeetingResponse", s);
            final int[] status = {0};
            parse(new WbxmlDecoder(new ByteArrayInputStream(answer)) {
                @Override
                public boolean parseResponse() throws IOException {
                    if (nextTag(0) != 519) throw new IOException("MeetingResponse: no answer");
                    while (nextTag(519) != END) {
                        if (tag != 522) {
                            skipTag();
                            continue;
                        }
                        while (nextTag(522) != END) {
                            if (tag == 523) status[0] = getValueInt();
                            else skipTag();
                        }
                    }
                    return true;
                }
            });
            return status[0] == 1;
        } catch (IOException e) {
            EtpLog.warnWithThrowable("ExchangeUtils", "meeting response failed", e);
            return false;
        }
    }
}
