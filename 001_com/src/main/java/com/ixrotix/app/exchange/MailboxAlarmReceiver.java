package com.ixrotix.app.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.data.AccountStatus;

/**
 * The BroadcastReceiver for alarms scheduled for EAS mailboxes.
 */
public class MailboxAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms that arrive while the account is disabled are dropped.
        if (!AccountStatus.isEnabled(context)) {
            return;
        }
        // A missing extra gives -1, which is handled as an ordinary nonzero mailbox id.
        long mailboxId = intent.getLongExtra("mailbox", -1);
        // A mailboxId of 0 restarts the sync service itself
        if (mailboxId == 0) {
            context.startService(new Intent(context, SyncManager.class));
        } else {
            SyncManager.log("Alarm received for: " + SyncManager.describeMailbox(mailboxId));
            SyncManager.startMailboxSync(context, mailboxId);
        }
    }
}
