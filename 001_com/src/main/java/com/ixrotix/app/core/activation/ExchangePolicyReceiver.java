/*
 * Ends the wait that follows XMPP initialisation. It runs on the policy-changed broadcast, or when
 * InitDoneTimeoutHandler calls it directly with a null intent. It cancels the pending timeout,
 * unregisters itself and reports status -1 to the listener.
 */
package com.ixrotix.app.core.activation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ixrotix.util.EtpLog;

class  ExchangePolicyReceiver extends BroadcastReceiver  {
    final FinishActivationRunnable finishRunnable;
    ExchangePolicyReceiver(FinishActivationRunnable runnable) {
        finishRunnable = runnable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EtpLog.info("FinishActivationRunnable", "mExchangePolicyUpdatedReceiver");
        EtpLog.info("FinishActivationRunnable", "===================WAIT DONE==========================");

        // Removing message 0 and nulling the handler keeps a timeout that has not yet fired from
        // running this method a second time.
        if (finishRunnable.timeoutHandler != null) {
            EtpLog.info("FinishActivationRunnable", "===================WOW==========================");
            finishRunnable.timeoutHandler.removeMessages(0);
            finishRunnable.timeoutHandler = null;
        }

        finishRunnable.context.unregisterReceiver(finishRunnable.policyChangedReceiver);

        finishRunnable.statusCallback.onStatusChanged(-1);

    }
}
