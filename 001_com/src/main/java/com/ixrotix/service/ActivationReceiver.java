/*
 * Listens, during phone number confirmation, for the activation SMS and for the activation-code
 * broadcast, and records the results on the shared PhoneNumberConfirmer and its activation data.
 * After either kind of broadcast, if an activation code is held, it starts an
 * ActivationSuccessThread, which ends the countdown and reports success. ActivationThread
 * registers this receiver, and PhoneNumberConfirmer.cancelTimeout unregisters it.
 */
package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import ixrotix.util.EtpLog;
import ixrotix.util.SmsPduUtil;

class ActivationReceiver extends BroadcastReceiver
{
    final PhoneNumberConfirmer owner;
    /**
     * Set only from an SMS whose txid matches the current attempt.
     */
    String smsCode = null;
    String activationCode = null;

    ActivationReceiver(PhoneNumberConfirmer owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();
        EtpLog.info("CoreConfirmPhoneNumber", "onReceive action: " + action);
        if (action.equals("com.ixrotix.intent.action.ACTIVATION_SMS_RECEIVED"))
        {
            SmsMessage[] msgs = SmsPduUtil.createMessagesFromIntent(intent);
            SmsMessage msg = msgs[0];
            String text = msg.getDisplayMessageBody();
            // An expected body looks like "etp-activate-code:1234,txid:3". Splitting on the comma
            // gives parts[1] "txid:3", so 3 is compared with owner.attemptId, and on a match
            // "1234" is kept.
            if (text.startsWith("etp-activate-code:"))
            {
                String[] parts = text.split(",");

                EtpLog.infoIfEnabled("CoreConfirmPhoneNumber", "received SMS: <hidden>");

                if (parts[1].startsWith("txid:"))
                {
                    int id = Integer.parseInt(parts[1].substring("txid:".length()));

                    // SMS from earlier attempts are ignored, because ActivationThread raises
                    // attemptId on each run.
                    if (id == owner.attemptId)
                    {
                        smsCode = parts[0].substring("etp-activate-code:".length());
                        owner.senderAddress = msg.getDisplayOriginatingAddress();

                        EtpLog.infoIfEnabled("CoreConfirmPhoneNumber", "smsCode: <hidden>");
                    }
                }
            }
        }
        else if (action.equals("com.ixrotix.app.etplink.REQUESTID_RECEIVED"))
        {
            activationCode = intent.getExtras().getString("code");
	        owner.activationData.activationCode = activationCode;

            EtpLog.infoIfEnabled("CoreConfirmPhoneNumber", "received activation code: "
                    + (activationCode == null ? "null" : "<hidden>"));
        }
        // This is checked after both branches and the field keeps its value, so once a code is
        // held, every later broadcast this receiver handles also starts a success thread.
        if (activationCode != null)
        {
            // activation code received
            EtpLog.info("CoreConfirmPhoneNumber", "start new thread in wifi");
            Thread thread = new ActivationSuccessThread(this);
            thread.start();
        }
    }
}
