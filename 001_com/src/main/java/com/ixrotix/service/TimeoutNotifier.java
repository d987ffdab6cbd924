/*
 * Posted by CountdownTicker once the expiry time passes. It tears down through cancelTimeout and
 * then sends arg1 3 to the confirmer's handler.
 */
package com.ixrotix.service;

import android.os.Message;

import ixrotix.util.EtpLog;

/**
 * Notifies the handler that the activation timed out.
 */
class TimeoutNotifier implements Runnable
{
    final PhoneNumberConfirmer owner;

    TimeoutNotifier(PhoneNumberConfirmer owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        EtpLog.info("CoreConfirmPhoneNumber", "mPhoneNumberConfirmFailed");
        // The receiver is unregistered and the ticker stopped before the failure is reported.
        owner.cancelTimeout();
        Message msg = Message.obtain();
        msg.arg1 = 3;
        owner.handler.sendMessage(msg);
    }
}
