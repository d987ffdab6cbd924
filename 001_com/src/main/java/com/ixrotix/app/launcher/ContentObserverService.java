package com.ixrotix.app.launcher;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import ixrotix.util.EtpLog;

/**
 * Started by DivideApplication: watches the mail provider and tells the home screen's unread
 * badge (Launcher$EmailReceiver) the number of unread messages in the inboxes, at start and on
 * each change of the provider.
 */
public class ContentObserverService extends Service {
    static final String ACTION_UNREAD_COUNT = "com.ixrotix.intent.action.EMAIL_UNREAD_COUNT_CHANGE";
    static final Uri EMAIL_URI = Uri.parse("content://com.ixrotix.app.email.provider");
    static final Uri MAILBOX_URI = Uri.parse("content://com.ixrotix.app.email.provider/mailbox");

    private ContentObserver emailObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        emailObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                sendUnreadCount();
            }
        };
        getContentResolver().registerContentObserver(EMAIL_URI, true, emailObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendUnreadCount();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(emailObserver);
    }

    /** Sums the unread counts of the inbox mailboxes (type 0) and broadcasts the sum. */
    void sendUnreadCount() {
        int count = 0;
        Cursor c = null;
        try {
            c = getContentResolver().query(MAILBOX_URI, new String[] {"unreadCount"}, "type=?", new String[] {"0"}, null);
            while (c != null && c.moveToNext()) {
                count += c.getInt(0);
            }
        } catch (RuntimeException e) {
            EtpLog.warn("ContentObserverService", "no unread count: " + e);
            return;
        } finally {
            if (c != null) c.close();
        }
        sendBroadcast(new Intent(ACTION_UNREAD_COUNT).putExtra("count", count));
    }
}
