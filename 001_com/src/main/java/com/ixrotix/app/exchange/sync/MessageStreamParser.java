package com.ixrotix.app.exchange.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.ixrotix.app.email.mail.MailAddress;
import com.ixrotix.app.email.mail.MeetingInfoBuilder;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.Body;
import com.ixrotix.app.email.provider.Conversation;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.exchange.util.CalendarUtil;

import ixrotix.util.MimeTypeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's answer to an email collection Sync: stores the new sync key, adds, changes
 * and deletes the messages the server sent, and fills in the bodies it returned for fetches.
 */
public class MessageStreamParser extends WbxmlDecoder {
    private final EmailSyncAdapter adapter;
    private final ContentResolver resolver;
    private boolean moreAvailable = false;

    public MessageStreamParser(EmailSyncAdapter service, InputStream in, EmailSyncAdapter adapter) {
        super(in);
        this.adapter = adapter;
        this.resolver = adapter.mContext.getContentResolver();
    }

    public boolean isMoreAvailable() {
        return moreAvailable;
    }

    /** Returns whether the server holds more changes than it sent. */
    public boolean parse() throws IOException {
        try {
            parseResponse();
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        return moreAvailable;
    }

    @Override
    public boolean parseResponse() throws IOException {
        if (nextTag(0) != 5) {
            throw new WbxmlException(this);
        }
        while (nextTag(5) != END) {
            if (tag == 28) {
                while (nextTag(28) != END) {
                    if (tag == 15) {
                        parseCollection();
                    } else {
                        skipTag();
                    }
                }
            } else if (tag == 14) {
                int status = getValueInt();
                if (status != 1) {
                    throw new IOException("Sync status " + status);
                }
            } else {
                skipTag();
            }
        }
        return moreAvailable;
    }

    private void parseCollection() throws IOException {
        String newSyncKey = null;
        while (nextTag(15) != END) {
            switch (tag) {
                case 11:
                    newSyncKey = getValue();
                    break;
                case 14:
                    int status = getValueInt();
                    if (status == 3) {
                        // The server lost our sync state: start over
                        ContentValues reset = new ContentValues();
                        reset.put("syncKey", "0");
                        adapter.mMailbox.update(adapter.mContext, reset);
                    }
                    if (status != 1) {
                        throw new IOException("Sync status " + status + " for " + adapter.mMailbox.serverId);
                    }
                    break;
                case 20:
                    getValue();
                    moreAvailable = true;
                    break;
                case 22:
                    while (nextTag(22) != END) {
                        if (tag == 7) {
                            addMessage();
                        } else if (tag == 8) {
                            changeMessage();
                        } else if (tag == 9) {
                            deleteMessage();
                        } else {
                            skipTag();
                        }
                    }
                    break;
                case 6:
                    while (nextTag(6) != END) {
                        if (tag == 10) {
                            fetchedMessage();
                        } else {
                            skipTag();
                        }
                    }
                    break;
                default:
                    skipTag();
            }
        }
        if (newSyncKey != null) {
            adapter.mMailbox.syncKey = newSyncKey;
            ContentValues cv = new ContentValues();
            cv.put("syncKey", newSyncKey);
            adapter.mMailbox.update(adapter.mContext, cv);
        }
    }

    private long findMessage(String serverId) {
        Cursor c = resolver.query(Message2.CONTENT_URI, Message2.ID_PROJECTION,
                "syncServerId=? AND mailboxKey=?",
                new String[] {serverId, Long.toString(adapter.mMailbox.id)}, null);
        try {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            if (c != null) c.close();
        }
    }

    private void addMessage() throws IOException {
        Message2 msg = new Message2();
        msg.mailboxKey = adapter.mMailbox.id;
        msg.accountKey = adapter.mAccount.id;
        msg.flagLoaded = 1;
        while (nextTag(7) != END) {
            if (tag == 13) {
                msg.syncServerId = getValue();
            } else if (tag == 29) {
                readData(msg, 29);
            } else {
                skipTag();
            }
        }
        adapter.anyChangeFound = true;
        if (msg.syncServerId != null && findMessage(msg.syncServerId) < 0) {
            msg.conversationId = Conversation.findOrCreateConversation(adapter.mContext, msg);
            msg.save(adapter.mContext);
        }
    }

    private void changeMessage() throws IOException {
        String serverId = null;
        Message2 changed = new Message2();
        changed.flagRead = false;
        boolean read = false;
        boolean flag = false;
        while (nextTag(8) != END) {
            if (tag == 13) {
                serverId = getValue();
            } else if (tag == 29) {
                while (nextTag(29) != END) {
                    if (tag == 149) {
                        read = true;
                        changed.flagRead = getValueInt() == 1;
                    } else if (tag == 186) {
                        flag = true;
                        changed.flagFavorite = readFlag();
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
        long id = serverId == null ? -1 : findMessage(serverId);
        if (id >= 0 && (read || flag)) {
            ContentValues cv = new ContentValues();
            if (read) cv.put("flagRead", changed.flagRead ? 1 : 0);
            if (flag) cv.put("flagFavorite", changed.flagFavorite ? 1 : 0);
            resolver.update(ContentUris.withAppendedId(Message2.SYNCED_URI, id), cv, null, null);
            adapter.anyChangeFound = true;
        }
    }

    private void deleteMessage() throws IOException {
        String serverId = null;
        while (nextTag(9) != END) {
            if (tag == 13) {
                serverId = getValue();
            } else {
                skipTag();
            }
        }
        long id = serverId == null ? -1 : findMessage(serverId);
        if (id >= 0) {
            resolver.delete(ContentUris.withAppendedId(Message2.SYNCED_URI, id), null, null);
            adapter.anyChangeFound = true;
        }
    }

    private void fetchedMessage() throws IOException {
        String serverId = null;
        Message2 msg = new Message2();
        while (nextTag(10) != END) {
            if (tag == 13) {
                serverId = getValue();
            } else if (tag == 29) {
                readData(msg, 29);
            } else {
                skipTag();
            }
        }
        long id = serverId == null ? -1 : findMessage(serverId);
        if (id >= 0) {
            ContentValues body = new ContentValues();
            body.put("textContent", msg.textContent);
            body.put("htmlContent", msg.htmlContent);
            Body.saveForMessage(adapter.mContext, id, body);
            ContentValues cv = new ContentValues();
            cv.put("flagLoaded", 1);
            resolver.update(ContentUris.withAppendedId(Message2.SYNCED_URI, id), cv, null, null);
        }
    }

    private boolean readFlag() throws IOException {
        boolean flagged = false;
        while (nextTag(186) != END) {
            if (tag == 187) {
                flagged = getValueInt() == 2;
            } else {
                skipTag();
            }
        }
        return flagged;
    }

    private void readData(Message2 msg, int endTag) throws IOException {
        while (nextTag(endTag) != END) {
            switch (tag) {
                case 150:
                    msg.toList = MailAddress.pack(MailAddress.parse(getValue()));
                    break;
                case 151:
                    msg.ccList = MailAddress.pack(MailAddress.parse(getValue()));
                    break;
                case 153:
                    msg.replyToList = MailAddress.pack(MailAddress.parse(getValue()));
                    break;
                case 152:
                    MailAddress[] from = MailAddress.parse(getValue());
                    if (from != null && from.length > 0) {
                        msg.displayName = from[0].getPersonal() != null ? from[0].getPersonal()
                                : from[0].getAddress();
                    }
                    msg.fromList = MailAddress.pack(from);
                    break;
                case 148:
                    msg.subject = getValue();
                    break;
                case 143:
                    msg.timeStamp = parseDate(getValue());
                    break;
                case 149:
                    msg.flagRead = getValueInt() == 1;
                    break;
                case 186:
                    msg.flagFavorite = readFlag();
                    break;
                case 146:
                    msg.importance = getValueInt();
                    break;
                case 147:
                    String messageClass = getValue();
                    if (messageClass.equals("IPM.Schedule.Meeting.Request")) {
                        msg.flags |= 4;
                    } else if (messageClass.equals("IPM.Schedule.Meeting.Canceled")) {
                        msg.flags |= 8;
                    }
                    break;
                case 140:
                    msg.textContent = getValue();
                    break;
                case 1098:
                    readBody(msg);
                    break;
                case 134:
                case 1102:
                    readAttachments(msg, tag);
                    break;
                case 162:
                    readMeeting(msg);
                    break;
                default:
                    skipTag();
            }
        }
    }

    private void readBody(Message2 msg) throws IOException {
        int type = 1;
        String data = null;
        while (nextTag(1098) != END) {
            if (tag == 1094) {
                type = getValueInt();
            } else if (tag == 1099) {
                data = getValue();
            } else if (tag == 1101) {
                // A truncated body is fetched whole on the next sync
                if (getValueInt() == 1) msg.flagLoaded = 2;
            } else {
                skipTag();
            }
        }
        if (type == 2) {
            msg.htmlContent = data;
        } else {
            msg.textContent = data;
        }
    }

    private void readAttachments(Message2 msg, int endTag) throws IOException {
        ArrayList<Attachment> atts = new ArrayList<Attachment>();
        while (nextTag(endTag) != END) {
            if (tag != 133 && tag != 1103) {
                skipTag();
                continue;
            }
            Attachment att = new Attachment();
            att.encoding = "base64";
            while (nextTag(tag) != END) {
                if (tag == 144 || tag == 1104) {
                    att.fileName = getValue();
                } else if (tag == 135 || tag == 1105) {
                    att.location = getValue();
                } else if (tag == 136 || tag == 1100) {
                    att.size = Long.parseLong(getValue().trim());
                } else {
                    skipTag();
                }
            }
            if (att.fileName != null && att.location != null) {
                att.mimeType = MimeTypeUtil.getMimeTypeFromFileName(att.fileName);
                atts.add(att);
            }
        }
        if (!atts.isEmpty()) {
            msg.attachments = atts;
            msg.flagAttachment = true;
        }
    }

    private void readMeeting(Message2 msg) throws IOException {
        MeetingInfoBuilder info = new MeetingInfoBuilder();
        while (nextTag(162) != END) {
            switch (tag) {
                case 177:
                    info.put("DTSTART", getValue());
                    break;
                case 157:
                    info.put("DTSTAMP", getValue());
                    break;
                case 158:
                    info.put("DTEND", getValue());
                    break;
                case 161:
                    info.put("LOC", getValue());
                    break;
                case 180:
                    info.put("UID", CalendarUtil.parseUid(getValue()));
                    break;
                case 163:
                    info.put("ORGMAIL", getValue());
                    break;
                default:
                    skipTag();
            }
        }
        if (msg.subject != null) {
            info.put("TITLE", msg.subject);
        }
        msg.meetingInfo = info.toString();
    }

    static long parseDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
