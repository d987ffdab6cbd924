/*
 * Fallback for the 30-second wait armed by InitDoneReceiver2. Handling its message calls
 * ExchangePolicyReceiver.onReceive directly with a null intent, which that method never reads.
 */
package com.ixrotix.app.core.activation;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class InitDoneTimeoutHandler extends Handler {
    final  InitDoneReceiver2 initReceiver;
    final Context appContext;

    InitDoneTimeoutHandler(InitDoneReceiver2 receiver, Context context) {
        initReceiver = receiver;
        appContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        initReceiver.finishRunnable.policyChangedReceiver.onReceive(appContext, null);
    }
}
