/*
 * Counts INIT_DONE broadcasts for FinishActivationRunnable. On the second one, it unregisters
 * itself, starts the INIT_XMPP service and registers ExchangePolicyReceiver. It also arms a
 * 30-second timeout that ends the wait if no policy broadcast arrives.
 */
package com.ixrotix.app.core.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.util.EtpLog;

class InitDoneReceiver2 extends BroadcastReceiver {
    final FinishActivationRunnable finishRunnable;
    private int initDoneCount = 0;

    InitDoneReceiver2(FinishActivationRunnable runnable) {
        finishRunnable = runnable;
    }
   @Override
    public void onReceive(Context context, Intent intent) {
        // The count lives in this instance, so each new FinishActivationRunnable starts again from
        // zero.
        initDoneCount++;
        EtpLog.info("FinishActivationRunnable", "mInitDoneReceiver : "+initDoneCount);
        if (initDoneCount >= 2) {
            EtpLog.info("FinishActivationRunnable", "===================WAIT==========================");
            finishRunnable.context.unregisterReceiver(finishRunnable.initDoneReceiver);
            Intent i = new Intent("com.ixrotix.service.INIT_XMPP");
            finishRunnable.context.startService(i);
            finishRunnable.context.registerReceiver(finishRunnable.policyChangedReceiver, finishRunnable.policyChangedFilter);
            finishRunnable. timeoutHandler = new InitDoneTimeoutHandler(InitDoneReceiver2.this, context);
            // Sends message 0 after 30000 ms. ExchangePolicyReceiver removes it when the broadcast
            // arrives first.
            finishRunnable.timeoutHandler.sendEmptyMessageDelayed(0, 30000);
        }
    }
}
