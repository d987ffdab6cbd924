package com.ixrotix.app.email;

import android.content.Context;

import com.ixrotix.app.email.provider.EmailContent;

import ixrotix.util.EtpLog;

import java.util.HashMap;

/**
 * Process-wide state of the mail app: whether a sync is active, whether the set of accounts
 * changed since the screens last looked, when each mailbox was last refreshed, and logging.
 */
public final class Email {
    public static final String LOG_TAG = "Email";
    public static final boolean DEBUG = false;
    public static final String MAILTO_PREFIX = "mailto:";
    /** Attachment types the app offers to open. */
    public static final String[] VIEWABLE_TYPES = {"*/*"};
    /** Attachment types never opened, even though VIEWABLE_TYPES matches them. */
    public static final String[] UNVIEWABLE_TYPES = {"application/x-java-archive", "application/vnd.android.package-archive"};
    /** A mailbox refreshed less than this long ago is not checked again automatically. */
    static final long AUTO_REFRESH_INTERVAL = 5 * 60 * 1000L;

    public static boolean gmailEnabled = false;
    private static boolean syncActive;
    private static int accountCount = -1;
    private static boolean accountsChanged;
    private static final HashMap<Long, Long> refreshTimes = new HashMap<Long, Long>();

    private Email() {
    }

    public static boolean isSyncActive() {
        return syncActive;
    }

    public static void setSyncActive(boolean active) {
        syncActive = active;
    }

    /** Counts the accounts; a count different from the last one marks the accounts changed. */
    public static synchronized boolean hasAccounts(Context context) {
        int count = EmailContent.countRows(context, EmailContent.Account.CONTENT_URI, null, null);
        if (accountCount != -1 && count != accountCount) {
            accountsChanged = true;
        }
        accountCount = count;
        return count > 0;
    }

    /** Whether the accounts changed since the last call. */
    public static synchronized boolean accountsChanged() {
        boolean changed = accountsChanged;
        accountsChanged = false;
        return changed;
    }

    public static boolean a() {
        return accountsChanged();
    }

    /** Records that the mailbox was refreshed now. */
    public static synchronized void recordTimestamp(long mailboxId) {
        refreshTimes.put(mailboxId, System.currentTimeMillis());
    }

    /** Whether the mailbox was not refreshed within the last few minutes. */
    public static synchronized boolean c(long mailboxId) {
        Long last = refreshTimes.get(mailboxId);
        return last == null || System.currentTimeMillis() - last > AUTO_REFRESH_INTERVAL;
    }

    public static boolean isGmailEnabled(Context context) {
        return gmailEnabled;
    }

    public static boolean a(Context context) {
        return isGmailEnabled(context);
    }

    /** Restricted builds send forwards whole instead of by SmartForward. */
    public static boolean isRestricted(Context context) {
        return false;
    }

    /** Whether the Exchange sync asks for whole MIME messages instead of plain bodies. */
    public static boolean isMimeSupportEnabled(Context context) {
        return false;
    }

    public static void log(String message) {
        EtpLog.info(LOG_TAG, message);
    }

    public static void logDebug(String message) {
        EtpLog.debug(LOG_TAG, message);
    }
}
