package com.ixrotix.app.email.mail.mime;

import android.content.Context;

import com.ixrotix.app.email.mail.MailMessageInfo;
import com.ixrotix.app.email.mail.Part;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Sorts a message's parts into what is shown, what is attached and the
 * calendar (meeting) parts.
 */
public class MimeUtility {
    /**
     * Sorts the parts of a message: text and HTML parts that aren't attachments are viewables,
     * text/calendar parts calendar parts, the rest attachments.
     */
    public static void collectParts(Part part, ArrayList<Part> viewables, ArrayList<Part> attachments,
            ArrayList<Part> calendarParts, int truncation, Context context) throws MailMessageInfo {
        String type = part.getMimeType();
        String disposition = part.getHeader("Content-Disposition");
        boolean attached = disposition != null && disposition.toLowerCase(Locale.ROOT).startsWith("attachment");
        if (type.startsWith("multipart/")) {
            for (Part child : part.getParts()) {
                collectParts(child, viewables, attachments, calendarParts, truncation, context);
            }
        } else if (type.equals("text/calendar")) {
            calendarParts.add(part);
        } else if (!attached && (type.equals("text/plain") || type.equals("text/html"))) {
            viewables.add(part);
        } else {
            attachments.add(part);
        }
    }
}
