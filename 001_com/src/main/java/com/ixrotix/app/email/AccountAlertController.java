package com.ixrotix.app.email;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixrotix.app.email.provider.EmailContent;

/**
 * Notifications about accounts in trouble: one the account cannot be used, one that its sync
 * fails. Setting an alert to false removes it.
 */
public final class AccountAlertController {
    /** Notification ids are this base plus the account id, one per account and kind. */
    static final int ACCOUNT_ALERT_BASE = 0x1000;
    static final int SYNC_ALERT_BASE = 0x2000;
    private static AccountAlertController instance;
    private final Context context;

    private AccountAlertController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountAlertController getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AccountAlertController(context);
        }
        return instance;
    }

    public void setAccountAlert(long accountId, boolean show) {
        setAlert(ACCOUNT_ALERT_BASE + (int) accountId, accountId, show, R.string.status_account_error);
    }

    public void setSyncAlert(long accountId, boolean show) {
        setAlert(SYNC_ALERT_BASE + (int) accountId, accountId, show, R.string.status_sync_error);
    }

    private void setAlert(int id, long accountId, boolean show, int textId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!show) {
            nm.cancel(id);
            return;
        }
        EmailContent.Account account = EmailContent.Account.restoreAccountWithId(context, accountId);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.mailbox_inbox)
                .setContentTitle(account == null ? null : account.getDisplayName())
                .setContentText(context.getString(textId))
                .build();
        nm.notify(id, notification);
    }
}
