package com.ixrotix.app.email.mail;

/** The server refused the account's credentials. */
public class MailAuthError extends MailMessageInfo {
    public MailAuthError(int type, int errorCode, String message) {
        super(type, errorCode, message);
    }
}
