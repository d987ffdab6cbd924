package com.ixrotix.app.email.activity;

/**
 * Tracks whether MailboxList started a sync that has not finished yet, and shows the progress
 * while it runs.
 */
class MailboxSyncHelper {
    final MailboxList mailboxList;
    boolean syncing;

    MailboxSyncHelper(MailboxList mailboxList) {
        this.mailboxList = mailboxList;
    }

    void setSyncing(boolean syncing) {
        this.syncing = syncing;
        mailboxList.statusHandler.setProgressVisible(syncing);
    }
}
