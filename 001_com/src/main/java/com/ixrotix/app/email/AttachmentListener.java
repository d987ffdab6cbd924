package com.ixrotix.app.email;

import com.ixrotix.app.email.mail.MailMessageInfo;

/**
 * Progress callback of the mail controller (EmailInitializer). Progress runs from 0 to 100; a
 * non-null result reports a failure.
 */
public interface AttachmentListener {
    /** The folder list of an account is loading. */
    void onAccountProgress(MailMessageInfo result, long accountId, int progress);

    /** A mailbox is syncing; count is the number of new messages. */
    void onMailboxProgress(MailMessageInfo result, long accountId, long mailboxId, int progress, int count);

    /** A message is loading for view. */
    void onMessageProgress(MailMessageInfo result, long messageId, int progress);

    /** An attachment is downloading. */
    void onAttachmentProgress(MailMessageInfo result, long messageId, long attachmentId, int progress);

    /** A part of a message being sent was transferred. */
    void onSendProgress(MailMessageInfo result, long accountId, long messageId, int progress, long timestamp);

    /** The outbox is sending: a run starts with (null, -1, 0) and ends with (-1, 100). */
    void onMessageOperationProgress(MailMessageInfo result, long accountId, long messageId, int progress);

    /** A server search runs; name is the search key. */
    void onServerCheckProgress(MailMessageInfo result, String name, int progress);

    /** The account's server settings are being checked. */
    void onAccountCheckProgress(MailMessageInfo result, long accountId, int progress);
}
