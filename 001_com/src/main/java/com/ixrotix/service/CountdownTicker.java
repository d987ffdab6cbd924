/*
 * Reschedules itself every second on the main handler until the confirmer's expiry time passes.
 * Each run sends arg1 2 with the remaining milliseconds in arg2. After expiry it posts the timeout
 * notifier instead.
 */
package com.ixrotix.service;

import android.os.Message;

import com.ixrotix.app.core.activation.CreateAccount;

import ixrotix.util.EtpLog;

class CountdownTicker implements Runnable
{
    final PhoneNumberConfirmer owner;

    CountdownTicker(PhoneNumberConfirmer owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // For example, a 300000 ms expiry gives about 299000 at the first tick. The five-minute
        // span fits in an int.
        int timeLeft = (int) (owner.expiryTime - System.currentTimeMillis());

        if (timeLeft >= 0)
        {
            // show countdown
            Message msg = Message.obtain();
            msg.arg1 = 2;
            msg.arg2 = timeLeft;
            EtpLog.infoIfEnabled("CoreConfirmPhoneNumber", "msg.arg2: " + msg.arg2);
            owner.handler.sendMessage(msg);
            CreateAccount.mainHandler.postDelayed(owner.tickRunnable, 1000);
        }
        else
        {
            CreateAccount.mainHandler.post(owner.timeoutRunnable);
        }
    }
}
