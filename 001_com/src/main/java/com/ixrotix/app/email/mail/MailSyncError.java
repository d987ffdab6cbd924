package com.ixrotix.app.email.mail;

/** A mailbox sync failed. */
public class MailSyncError extends MailMessageInfo {
    public MailSyncError(int type, int errorCode, String message) {
        super(type, errorCode, message);
    }
}
