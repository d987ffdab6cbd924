package com.ixrotix.app.email.mail;

/** A message could not be sent. */
public class MailComposeError extends MailMessageInfo {
    public MailComposeError(int type, int errorCode, String message) {
        super(type, errorCode, message);
    }
}
