package com.ixrotix.app.exchange;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;

import ixrotix.util.EtpLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the Exchange syncs off the main thread, one at a time. Started as a service it syncs
 * every Exchange account: its folder list, then each mailbox whose sync is on. A single mailbox
 * is synced through startMailboxSync or startSync.
 */
public class SyncManager extends Service {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Set<Long> syncing = Collections.synchronizedSet(new HashSet<Long>());
    private static Context appContext;

    public static void log(String s) {
        if (EasDebug.enabled) {
            EtpLog.debug("EAS SyncManager", s);
        }
    }

    public static boolean isSyncing(long mailboxId) {
        return syncing.contains(mailboxId);
    }

    /** The mailbox's id and name, for the log. */
    public static String describeMailbox(long mailboxId) {
        Mailbox box = appContext == null ? null : Mailbox.getMailboxById(appContext, mailboxId);
        return box == null ? "mailbox " + mailboxId : box.displayName + " (" + mailboxId + ")";
    }

    public static void startMailboxSync(Context context, final long mailboxId) {
        final Context app = context.getApplicationContext();
        appContext = app;
        syncing.add(mailboxId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    syncMailbox(app, mailboxId);
                } finally {
                    syncing.remove(mailboxId);
                }
            }
        });
    }

    public static void startSync(Context context, long mailboxId, int reason) {
        log("startSync " + describeMailbox(mailboxId) + " reason " + reason);
        startMailboxSync(context, mailboxId);
    }

    static boolean syncMailbox(Context context, long mailboxId) {
        Mailbox box = Mailbox.getMailboxById(context, mailboxId);
        EmailContent.Account account = box == null ? null
                : EmailContent.Account.restoreAccountWithId(context, box.accountKey);
        if (account == null) {
            return false;
        }
        try {
            new ExchangeUtils(context, account).syncMailbox(box);
            return true;
        } catch (Exception e) {
            EtpLog.warnWithThrowable("EAS SyncManager", "sync of " + box.displayName + " failed", e);
            return false;
        }
    }

    /** Syncs the account's folder list, then each of its mailboxes whose sync is on. */
    static void syncAccount(Context context, EmailContent.Account account) {
        try {
            ExchangeUtils service = new ExchangeUtils(context, account);
            if (account.mProtocolVersion == null) {
                service.checkProtocolVersion();
            }
            service.syncFolders();
        } catch (Exception e) {
            EtpLog.warnWithThrowable("EAS SyncManager", "folder sync of " + account.mEmailAddress + " failed", e);
            return;
        }
        Cursor c = context.getContentResolver().query(Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION,
                "accountKey=? AND syncInterval!=-1", new String[] {Long.toString(account.id)}, null);
        try {
            while (c != null && c.moveToNext()) {
                syncMailbox(context, c.getLong(0));
            }
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Context context = getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor c = context.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                        EmailContent.Account.CONTENT_PROJECTION, null, null, null);
                int interval = 0;
                try {
                    while (c != null && c.moveToNext()) {
                        EmailContent.Account account = (EmailContent.Account)
                                EmailContent.getContent(c, EmailContent.Account.class);
                        if (account.e(context)) {
                            syncAccount(context, account);
                            if (account.mSyncInterval > 0 && (interval == 0 || account.mSyncInterval < interval)) {
                                interval = account.mSyncInterval;
                            }
                        }
                    }
                } finally {
                    if (c != null) c.close();
                }
                scheduleNextSync(context, interval);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    /** Has MailboxAlarmReceiver start this service again after the interval (minutes); 0 clears it. */
    private static void scheduleNextSync(Context context, int minutes) {
        Intent intent = new Intent(context, MailboxAlarmReceiver.class);
        intent.putExtra("mailbox", 0L);
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (minutes > 0) {
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, alarm);
        } else {
            alarms.cancel(alarm);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
