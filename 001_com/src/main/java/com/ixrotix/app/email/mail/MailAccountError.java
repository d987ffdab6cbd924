package com.ixrotix.app.email.mail;

/** The account cannot be used (removed, or its policy not met). */
public class MailAccountError extends MailMessageInfo {
    public MailAccountError(int type, int errorCode, String message) {
        super(type, errorCode, message);
    }
}
