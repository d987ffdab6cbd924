/*
 * Receives sync progress callbacks and mirrors them in the host MailboxList's status bar. Account,
 * mailbox and message-operation reports for the shown account set the status text and the progress
 * indicator. Attachment, message, account-check, server-check and send reports are ignored.
 * Mailbox reports that finish or fail also record their timestamp with Email, whatever their
 * account.
 */
package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.AttachmentListener;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.mail.MailAuthError;
import com.ixrotix.app.email.mail.MailMessageInfo;
import com.ixrotix.app.email.mail.MailSyncError;

/* package */ class MailboxSyncListener implements AttachmentListener {
    final MailboxList mailboxList;

    /* package */ MailboxSyncListener(MailboxList mailboxList) {
        this.mailboxList = mailboxList;
    }

    /**
     * Progress from 0 to 99 with no error shows the indicator, and an error or 100 hides it. A
     * negative progress without an error leaves it unchanged. For example, (null, 40) shows it,
     * (null, -1) changes nothing, and (error, 40) hides it.
     */
    private void updateLoadingState(MailMessageInfo messageInfo, int progress) {
        if (messageInfo == null && progress != 100) {
            if (progress >= 0) {
                mailboxList.statusHandler.setProgressVisible(true);
            }
        } else {
            mailboxList.statusHandler.setProgressVisible(false);
        }
    }

    /**
     * An error picks its text by class first, MailSyncError and then MailAuthError. Any other
     * error is mapped by code: 1 to 4 get their own texts, and every other code falls back to the
     * general error text. Without an error, progress above 0 clears the text, while 0 or a
     * negative value leaves any earlier message visible.
     */
    private void showStatusMessage(MailMessageInfo messageInfo, int progress) {
        if (messageInfo != null) {
            // There is an error message. Show it
            int resId = StringIds.statusGeneralError;
            if (messageInfo instanceof MailSyncError) {
                resId = StringIds.statusSyncError;
            } else if (messageInfo instanceof MailAuthError) {
                resId = StringIds.statusAuthError;
            } else {
                switch (messageInfo.getErrorCode()) {
                    case 1: resId = StringIds.statusConnectionError; break;
                    case 2: resId = StringIds.statusSecurityError; break;
                    case 3: resId = StringIds.statusAuthenticationError; break;
                    case 4: resId = StringIds.statusOauthError; break;
                    default: break;
                }
            }
            mailboxList.statusHandler.setStatusText(mailboxList.getString(resId));
        } else if (progress > 0) {
            mailboxList.statusHandler.setStatusText(null);
        }
    }

    @Override
    public void onMessageProgress(MailMessageInfo messageInfo, long mailboxId, int progress) {
    }

    @Override
    public void onAttachmentProgress(MailMessageInfo messageInfo, long accountId, long messageId, int progress) {
    }

    @Override
    public void onAccountProgress(MailMessageInfo messageInfo, long mailboxId, int progress) {
        // Only reports whose id equals the shown account's accountId reach the status bar.
        if (mailboxId == mailboxList.accountId) {
            showStatusMessage(messageInfo, progress);
            updateLoadingState(messageInfo, progress);
        }
    }

    @Override
    public void onMailboxProgress(MailMessageInfo messageInfo, long accountId, long timestampMillis, int progress, int count) {
        // The timestamp is recorded when a mailbox sync completes (100) or reports an error,
        // before the account check, so it happens for every account.
        if (messageInfo != null || progress == 100) {
            Email.recordTimestamp(timestampMillis);
        }
        if (accountId == mailboxList.accountId) {
            showStatusMessage(messageInfo, progress);
            updateLoadingState(messageInfo, progress);
        }
    }

    @Override
    public void onMessageOperationProgress(MailMessageInfo messageInfo, long accountId,
                               long attachmentId, int progress) {
        if (accountId == mailboxList.accountId) {
            showStatusMessage(messageInfo, progress);
            updateLoadingState(messageInfo, progress);
        }
    }

    @Override
    public void onAccountCheckProgress(MailMessageInfo messageInfo, long mailboxId, int progress) {
    }

    @Override
    public void onServerCheckProgress(MailMessageInfo messageInfo, String path, int progress) {
    }

    @Override
    public void onSendProgress(MailMessageInfo messageInfo, long accountId, long attachmentId, int progress, long size) {
    }
}
