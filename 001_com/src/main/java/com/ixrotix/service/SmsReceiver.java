/*
 * Inspects each incoming SMS. For every message that PhoneNumberConfirmer recognises as an
 * activation message, it aborts the ordered broadcast and rebroadcasts the original extras under
 * an activation action guarded by a permission.
 */
package com.ixrotix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import ixrotix.util.EtpLog;
import ixrotix.util.SmsPduUtil;

public class SmsReceiver extends BroadcastReceiver {

	private final String logTag = "EtpCore SmsReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		EtpLog.info(logTag, "onReceive");
        SmsMessage[] messages = SmsPduUtil.createMessagesFromIntent(intent);
        for (SmsMessage message: messages) {
        	// The loop does not stop at a match, so several matching parts in one intent each
        	// abort and rebroadcast.
        	if (PhoneNumberConfirmer.isActivationSms(message)) {
        		// Don't show the SMS to the user:
        		abortBroadcast();
        		// Forward the activation SMS data:
        		Intent ourIntent = new Intent("com.ixrotix.intent.action.ACTIVATION_SMS_RECEIVED");
        		// Copies all extras of the incoming intent, so receivers can rebuild the messages
        		// from the same data.
        		ourIntent.putExtras(intent);
        		// Only receivers that hold this permission get the forwarded activation data.
        		context.sendBroadcast(ourIntent, "com.ixrotix.permission.RECEIVE_ACTIVATION_SMS");
			}
		}
	}

}
