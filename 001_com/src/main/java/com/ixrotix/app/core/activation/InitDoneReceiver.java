/*
 * Broadcast receiver that continues setup once it has received a second broadcast: it signals
 * keyHandler with arg1 0, unregisters the owner's receiver, starts the INIT_XMPP service and
 * starts the owner's confirm thread.
 */
package com.ixrotix.app.core.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import ixrotix.util.EtpLog;

class InitDoneReceiver extends BroadcastReceiver {
    /**
     * Broadcasts seen so far by this instance. It only grows, and the follow-up steps run on each
     * call that finds it at 2 or more.
     */
    private int count = 0;
    final AccountCreationDialog owner;

    InitDoneReceiver(AccountCreationDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.count++;
        EtpLog.info(AccountCreationDialog.TAG, "mInitDoneReceiver : " + this.count);
        if (this.count >= 2) {
            Message msg = Message.obtain();
            msg.arg1 = 0;
            this.owner.keyHandler.sendMessage(msg);
            this.owner.context.unregisterReceiver(this.owner.initDoneReceiver);
            this.owner.context.startService(new Intent("com.ixrotix.service.INIT_XMPP"));
            this.owner.startConfirmThread();
        }
    }
}
