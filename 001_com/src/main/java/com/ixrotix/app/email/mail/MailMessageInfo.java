package com.ixrotix.app.email.mail;

/**
 * A failure reported by the mail layer to the controller's listeners. The type tells the kind of
 * failure (1 I/O, 2 access denied, 3 TLS required, 4 login failed, 7 authentication, 15 security
 * policy not supported); the error code is the server's own code, 0 when there is none.
 */
public class MailMessageInfo extends Exception {
    public static final int TYPE_IO_ERROR = 1;
    public static final int TYPE_ACCESS_DENIED = 2;
    public static final int TYPE_TLS_REQUIRED = 3;
    public static final int TYPE_LOGIN_FAILED = 4;
    public static final int TYPE_AUTHENTICATION_FAILED = 7;
    public static final int TYPE_SECURITY_POLICIES_UNSUPPORTED = 15;

    private final int type;
    private final int errorCode;

    public MailMessageInfo(int type, int errorCode, String message) {
        super(message);
        this.type = type;
        this.errorCode = errorCode;
    }

    public MailMessageInfo(int type, String message) {
        this(type, 0, message);
    }

    public int getType() {
        return type;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
