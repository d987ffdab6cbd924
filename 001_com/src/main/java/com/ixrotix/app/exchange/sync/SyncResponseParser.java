/*
 * Reads a WBXML response stream and turns each returned item into a SearchResult kept in items.
 * parseResponse hands 973 to parseCommands, which hands each 967 to parseCollection, which hands
 * each 974 to parseMailItem. parseMailItem fills one SearchResult through parseMailProperties and
 * its helpers for attachments, body, flag and calendar data. Each loop reads children with
 * nextTag(parent) until it returns 3, and skips tags it does not handle. All methods share the
 * decoder's position and its tag field, so they must run in this nested order on one stream.
 */
package com.ixrotix.app.exchange.sync;

import com.ixrotix.app.email.SnippetBuilder;
import com.ixrotix.app.email.mail.MailAddress;
import com.ixrotix.app.email.mail.MeetingInfoBuilder;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.SearchResult;
import com.ixrotix.app.exchange.util.CalendarUtil;

import ixrotix.util.MimeTypeUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

// Parses a WBXML response into a list of SearchResult items.
public class SyncResponseParser extends WbxmlDecoder {
    /**
     * Holds the SearchResult objects accepted by parseMailItem, in stream order.
     */
    ArrayList items = new ArrayList<>();

    public SyncResponseParser(InputStream is) {
        super(is);
    }

    /**
     * The first tag must be 965, or a WbxmlException is raised. Returns true when the top level
     * ends, and false as soon as a top-level 972 value is not 1. Anything thrown, checked or not,
     * leaves unchanged through sneakyThrow, so no throws clause is needed.
     */
    @Override
    public boolean parseResponse() {
        try {
            if (nextTag(0) != 965) {
                throw new WbxmlException(this);
            }

            for (; ; ) {
                int code = nextTag(0);
                if (code == 3) {
                    return true;
                }
                // The switch reads the inherited tag field, not the code returned by nextTag.
                switch (tag) {
                    case 972:
                        if (getValueInt() != 1) {
                            return false;
                        }
                        break;
                    case 973:
                        parseCommands();
                        break;
                    default:
                        skipTag();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each 967 child is parsed as a collection, and every other child is skipped.
     */
    public void parseCommands()
            throws UnsupportedEncodingException {
        for (; ; ) {
            int code = nextTag(973);
            if (code == 3) {
                return;
            }
            switch (tag) {
                case 967:
                    parseCollection();
                    break;
                default:
                    skipTag();
            }
        }
    }

    public void parseCollection()
            throws UnsupportedEncodingException {
        for (; ; ) {
            int code = nextTag(967);
            if (code == 3) {
                return;
            }

            switch (tag) {
                case 972:
                    // A 972 value other than 1 ends this collection at once; items already added
                    // stay in the list.
                    if (getValueInt() != 1) {
                        return;
                    }
                    break;
                case 974:
                    parseMailItem();
                    break;
                default:
                    skipTag();
            }
        }
    }

    private void parseMailItem()
            throws UnsupportedEncodingException {
        // 984 gives longId and 18 gives auxText, while the value of 16 is read only to move past
        // it.
        SearchResult sr = new SearchResult();

        for (; ; ) {
            int code = nextTag(974);
            if (code == 3) {
                break;
            }
            switch (tag) {
                case 984:
                    sr.longId = getValue();
                    break;
                case 16:
                    getValue();
                    break;
                case 975:
                    parseMailProperties(sr);
                    break;
                case 18:
                    sr.auxText = getValue();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        // Items without a longId are dropped, so every entry in items has one.
        if (sr.longId != null) {
            items.add(sr);
        }
    }

    public void parseMailProperties(SearchResult sr)
            throws UnsupportedEncodingException {
        // Attachments from every 134 or 1102 list in this element gather here, and reach sr only
        // if at least one was accepted.
        ArrayList attachments = new ArrayList<>();
        while (nextTag(975) != 3) {
            switch (tag) {
                case 150:
                    sr.toList = MailAddress.pack(MailAddress.parse(getValue()));
                    break;

                case 151:
                    sr.ccList = MailAddress.pack(MailAddress.parse(getValue()));
                    break;

                case 152:
                    String val = getValue();
                    MailAddress[] ma = MailAddress.parse(val);
                    if (ma != null) {
                        if (ma.length > 0) {
                            // displayName is the first sender address up to its first '@': "x@y"
                            // gives "x", and an address without '@' is kept whole.
                            sr.displayName = ma[0].getAddress().split("@")[0];
                        }
                    }
                    sr.fromList = MailAddress.pack(ma);
                    break;

                case 148:
                    sr.subject = getValue();
                    break;

                case 149:
                    // Any nonzero value counts as read.
                    sr.flagRead = Boolean.valueOf(getValueInt() != 0);
                    break;

                case 134:
                case 1102:
                    parseAttachmentList(attachments, sr);
                    break;

                case 1098:
                    parseBodyProperties(sr);
                    break;

                case 140:
                    // 140 and 1099 both set snippet, so whichever comes later in the stream wins.
                    sr.snippet = SnippetBuilder.build(getValue());
                    break;

                case 153:
                    sr.replyTo = MailAddress.pack(MailAddress.parse(getValue()));
                    break;
                case 146:
                    sr.importance = getValueInt();
                    break;
                case 186:
                    sr.flagFavorite = parseBooleanFlag();
                    break;
                case 147:
                    String messageClass = getValue();
                    // Bits are ORed in, so 4 or 8 is added without clearing other flags, and other
                    // message classes leave flags unchanged.
                    if (messageClass.equals("IPM.Schedule.Meeting.Request")) {
                        sr.flags |= 4;
                    } else if (messageClass.equals("IPM.Schedule.Meeting.Canceled")) {
                        sr.flags |= 8;
                    }
                    break;
                case 143:
                    String formattedDate = getValue();
                    // 'T' and 'Z' are both replaced by spaces, which is why the pattern ends with
                    // a space. The text is UTC, so it is parsed in UTC.
                    SimpleDateFormat ms_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ");
                    ms_format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // On a ParseException the trace is printed, date stays null and timestamp
                    // keeps its earlier value; text without the milliseconds part fails the
                    // pattern this way.
                    Date date = null;
                    try {
                        date = ms_format.parse(formattedDate.replace('T', ' ').replace('Z', ' '));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        // getTime gives milliseconds since the epoch, as parsed in UTC.
                        sr.timestamp = date.getTime();
                    }
                    break;
                case 162:
                    parseCalendarData(sr);
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        if (attachments.size() > 0) {
            sr.attachments = attachments;
        }
    }

    /**
     * Returns true only when a 187 child has value 2. The last 187 wins, and an element without
     * one yields false.
     */
    private Boolean parseBooleanFlag()
            throws UnsupportedEncodingException {
        Boolean flagState = false;
        for (; ; ) {
            int code3 = nextTag(186);
            if (code3 == 3) {
                break;
            }
            switch (tag) {
                case 187:
                    flagState = (getValueInt() == 2);
                    break;
                default:
                    skipTag();
            }
        }
        return flagState;
    }

    /**
     * Collects 162 children into a MeetingInfoBuilder under keys such as DTSTART, DTEND, LOC and
     * UID. It skips 155 and attendee blocks, then stores the builder's string form in
     * sr.meetingInfo.
     */
    private void parseCalendarData(SearchResult sr)
            throws UnsupportedEncodingException {
        MeetingInfoBuilder calendar = new MeetingInfoBuilder();
        for (; ; ) {
            int code = nextTag(162);
            if (code == 3) {
                break;
            }
            switch (tag) {
                case 155:
                    skipElement();
                    break;
                case 177:
                    calendar.put("DTSTART", getValue());
                    break;
                case 157:
                    calendar.put("DTSTAMP", getValue());
                    break;
                case 158:
                    calendar.put("DTEND", getValue());
                    break;
                case 161:
                    calendar.put("LOC", getValue());
                    break;
                case 180:
                    calendar.put("UID", CalendarUtil.parseUid(getValue()));
                    break;
                case 163:
                    calendar.put("ORGMAIL", getValue());
                    break;
                case 167:
                    parseAttendees();
                    break;
                case 166:
                    calendar.put("RESPONSE", getValue());
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        // TITLE comes from the subject already read, so it is set only when 148 comes before this
        // calendar element within the same properties block.
        if (sr.subject != null) {
            calendar.put("TITLE", sr.subject);
        }
        sr.meetingInfo = calendar.toString();
    }

    /**
     * Consumes and discards every child until nextTag(155) returns 3.
     */
    private void skipElement()
            throws UnsupportedEncodingException {
        for (; ; ) {
            int code = nextTag(155);
            if (code == 3) {
                break;
            }
            skipTag();
        }
    }

    /**
     * Each 168 entry and every other child is skipped, so no attendee data reaches sr.
     */
    private void parseAttendees()
            throws UnsupportedEncodingException {
        for (; ; ) {
            int code = nextTag(167);
            if (code == 3) {
                break;
            }
            switch (tag) {
                case 168:
                    skipElement();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    /**
     * Only 1099 is kept: its text becomes the snippet, while 1094 is read and discarded.
     */
    public void parseBodyProperties(SearchResult sr)
            throws UnsupportedEncodingException {
        String bodyText = null;
        for (; ; ) {
            int code = nextTag(1098);
            if (code == 3) {
                break;
            }

            switch (tag) {
                case 1094:
                    getValue();
                    break;
                case 1099:
                    bodyText = getValue();
                    sr.snippet = SnippetBuilder.build(bodyText);
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    /**
     * Each 133 or 1103 child yields at most one Attachment; other children are skipped.
     */
    private void parseAttachmentList(ArrayList attachments, SearchResult sr)
            throws UnsupportedEncodingException {
        for (; ; ) {
            int code = nextTag(134);
            if (code == 3) {
                return;
            }
            switch (tag) {
                case 133:
                case 1103:
                    parseAttachment(attachments, sr);
                    break;
                default:
                    skipTag();
            }
        }
    }

    /**
     * The tag pairs 144/1104, 135/1105 and 136/1100 give file name, location and size. When a pair
     * repeats, the later value wins.
     */
    private void parseAttachment(ArrayList attachments, SearchResult sr)
            throws UnsupportedEncodingException {
        String longId = null;
        String mimeSize = null;
        String summary = null;
        for (; ; ) {
            int code = nextTag(133);
            if (code == 3) {
                break;
            }

            switch (tag) {
                case 144:
                case 1104:
                    summary = getValue();
                    break;
                case 135:
                case 1105:
                    longId = getValue();
                    break;
                case 136:
                case 1100:
                    mimeSize = getValue();
                    break;
                default:
                    skipTag();
            }
        }

        // An attachment missing any of the three values is dropped without notice and does not set
        // flagAttachment.
        if ((summary == null) || (mimeSize == null) || (longId == null)) {
            return;
        }

        Attachment att = new Attachment();

        att.encoding = "base64";
        // A size that is not a decimal long throws NumberFormatException, which reaches
        // parseResponse and is rethrown there.
        att.size = Long.parseLong(mimeSize);
        att.fileName = summary;
        att.location = longId;

        // The MIME type is derived from the file name alone.
        String type = MimeTypeUtil.getMimeTypeFromFileName(summary);
        att.mimeType = type;
        att.fromServer = true;
        attachments.add(att);
        // This parser sets flagAttachment only here, once an attachment has been kept.
        sr.flagAttachment = true;
    }

    /**
     * Returns the list itself, so callers see any items parsed afterwards.
     */
    public ArrayList getItems() {
        return items;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as it is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
