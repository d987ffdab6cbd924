package com.ixrotix.app.email;

import com.ixrotix.app.email.mail.MailMessageInfo;
import com.ixrotix.app.email.mail.Part;
import com.ixrotix.app.email.provider.Body;
import com.ixrotix.app.email.provider.Message2;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fills a message's body from the viewable parts of its MIME message.
 */
public class MessageConversions {
    /** The text parts go to the body's text, the HTML parts to its HTML, each in order. */
    public static void updateBodyFields(Body body, Message2 message, ArrayList<Part> viewables) throws MailMessageInfo {
        StringBuilder text = new StringBuilder();
        StringBuilder html = new StringBuilder();
        try {
            for (Part part : viewables) {
                (part.getMimeType().equals("text/html") ? html : text).append(part.getText());
            }
        } catch (IOException e) {
            throw new MailMessageInfo(MailMessageInfo.TYPE_IO_ERROR, 0, e.getMessage());
        }
        body.textContent = text.length() > 0 ? text.toString() : null;
        body.htmlContent = html.length() > 0 ? html.toString() : null;
    }
}
