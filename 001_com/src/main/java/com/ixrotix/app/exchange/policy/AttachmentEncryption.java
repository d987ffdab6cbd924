package com.ixrotix.app.exchange.policy;

/**
 * Values of the policy com.ixrotix.app.email.policy.attachment_encryption.
 */
public class AttachmentEncryption {
    public static final int NONE = 0;
    public static final int REQUIRED = 1;
}
