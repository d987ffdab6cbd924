package com.ixrotix.app.email;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.Toast;

import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Helpers shared by the mail screens: task cancelling, the selections of the message lists
 * (including the combined views with negative mailbox ids), connectivity and compose checks.
 */
public final class ActivityUtils {
    /** Combined views: all inboxes, all starred, all unread, all drafts, all outboxes. */
    public static final long MAILBOX_ALL_INBOXES = -2;
    public static final long MAILBOX_ALL_STARRED = -3;
    public static final long MAILBOX_ALL_UNREAD = -4;
    public static final long MAILBOX_ALL_DRAFTS = -5;
    public static final long MAILBOX_ALL_OUTBOXES = -6;

    /** Set by EmailInitializer, for the checks that take no context. */
    static Context appContext;

    private ActivityUtils() {
    }

    public static void cancelTask(AsyncTask task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static void a(AsyncTask task) {
        cancelTask(task);
    }

    public static long[] toLongArray(Set<Long> set) {
        long[] result = new long[set.size()];
        int i = 0;
        for (Iterator<Long> it = set.iterator(); it.hasNext(); ) {
            result[i++] = it.next();
        }
        return result;
    }

    public static boolean isOnline() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Composing needs an account to send from. */
    public static boolean isComposeAllowed() {
        return appContext != null && EmailContent.Account.getDefaultAccountId(appContext) != -1L;
    }

    public static boolean c() {
        return isComposeAllowed();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /** An iCalendar date-time (20261216T093000Z, local when without Z, or a date) in milliseconds. */
    public static String parseCalendarTime(String value) {
        String pattern = value.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (value.endsWith("Z")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return Long.toString(format.parse(value).getTime());
        } catch (ParseException e) {
            return value;
        }
    }

    public static void appendBold(SpannableStringBuilder sb, String text) {
        int start = sb.length();
        sb.append(text);
        sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Messages (or conversations) of a mailbox, or of a combined view. */
    public static String buildMailboxSelection(ContentResolver resolver, long mailboxId) {
        if (mailboxId >= 0) {
            return "mailboxKey=" + mailboxId;
        }
        if (mailboxId == MAILBOX_ALL_STARRED) {
            return mailboxesOfType(resolver, -1) + " AND flagFavorite=1";
        }
        if (mailboxId == MAILBOX_ALL_UNREAD) {
            return mailboxesOfType(resolver, 0) + " AND flagRead=0";
        }
        int type = mailboxId == MAILBOX_ALL_DRAFTS ? 3 : mailboxId == MAILBOX_ALL_OUTBOXES ? 4 : 0;
        return mailboxesOfType(resolver, type);
    }

    /** The messages of the pager: those of the mailbox (or combined view) it was opened from. */
    public static String buildAccountSelection(ContentResolver resolver, long mailboxId) {
        return buildMailboxSelection(resolver, mailboxId);
    }

    public static String buildMessageSelection(ContentResolver resolver, long[] conversationIds) {
        StringBuilder sb = new StringBuilder("conversationId IN (");
        for (int i = 0; i < conversationIds.length; i++) {
            sb.append(i == 0 ? "" : ",").append(conversationIds[i]);
        }
        return sb.append(')').toString();
    }

    /** "mailboxKey IN (...)" over the mailboxes of a type, or of all mail types when type is -1. */
    private static String mailboxesOfType(ContentResolver resolver, int type) {
        Cursor c = type < 0
                ? resolver.query(Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION, "type<64", null, null)
                : resolver.query(Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION, "type=?",
                        new String[]{Integer.toString(type)}, null);
        StringBuilder sb = new StringBuilder("mailboxKey IN (");
        try {
            for (int i = 0; c != null && c.moveToNext(); i++) {
                sb.append(i == 0 ? "" : ",").append(c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sb.append(')').toString();
    }
}
