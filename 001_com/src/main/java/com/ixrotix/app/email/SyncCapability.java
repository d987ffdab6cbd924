package com.ixrotix.app.email;

/**
 * Sync state of mailboxes of accounts that do not sync by Exchange. The app speaks no other mail
 * protocol, so no such mailbox is ever syncing.
 */
public final class SyncCapability {
    private SyncCapability() {
    }

    /** Whether a sync of the mailbox is under way. */
    public static boolean c(long mailboxId) {
        return false;
    }
}
