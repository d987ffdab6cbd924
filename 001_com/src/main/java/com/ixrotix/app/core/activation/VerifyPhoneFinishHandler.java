/*
 * Translates the phone-verification result in arg1 into messages for phoneFailHandler. Code 2
 * passes the remaining-time value through. Every other code first disables the SmsReceiver
 * component, then reports success or a failure code, and on success starts
 * VerifyPhoneCompleteThread.
 */
package com.ixrotix.app.core.activation;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.ixrotix.service.SmsReceiver;

import ixrotix.util.EtpLog;

class VerifyPhoneFinishHandler extends Handler {
    final AccountCreationDialog owner;

    VerifyPhoneFinishHandler(AccountCreationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        EtpLog.verbose(AccountCreationDialog.TAG, "mFinsishVerifyPhoneHandler");
        // arg1 2 is a progress update, so the SMS receiver stays enabled and arg2 is forwarded
        // unchanged.
        if (msg.arg1 == 2) {
            Message msg1 = Message.obtain();
            msg1.arg1 = 2;
            msg1.arg2 = msg.arg2;
            owner.phoneFailHandler.sendMessage(msg1);
        } else {
            // DONT_KILL_APP keeps the running app alive while the receiver component is turned
            // off.
            owner.context.getPackageManager().setComponentEnabledSetting(new ComponentName(owner.context, SmsReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            if (msg.arg1 == 0) { // valid
                Message msg0 = Message.obtain();
                msg0.arg1 = 0;
                owner.phoneFailHandler.sendMessage(msg0);

                new VerifyPhoneCompleteThread(this).start();
            } else if (msg.arg1 == 3) {
                Message msg2 = Message.obtain();
                msg2.arg1 = -1;
                msg2.arg2 = 3;
                owner.phoneFailHandler.sendMessage(msg2);
            } else if (msg.arg1 == 4) {
                Message msg2 = Message.obtain();
                msg2.arg1 = -1;
                msg2.arg2 = 4;
                owner.phoneFailHandler.sendMessage(msg2);
            } else { // fail
                EtpLog.verbose(AccountCreationDialog.TAG, "mFinsishVerifyPhoneHandler fail");

                Message msg2 = Message.obtain();
                msg2.arg1 = -1;
                msg2.arg2 = 1;
                owner.phoneFailHandler.sendMessage(msg2);
            }
        }
    }
}
