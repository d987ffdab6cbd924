package com.ixrotix.app.messenger.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.ixrotix.app.messenger.ui.popup.PopupActivity;

import ixrotix.data.SmsInboxContract;
import ixrotix.data.SmsPduParser;

/**
 * Stand-in for the SMS receiver of the messenger app, which is not part of this repository and
 * can't be had (PolicyApplier enables and disables it with the messenger): a received SMS is
 * stored in the business SMS store's inbox (content://etp.sms/inbox), the unread notification is
 * refreshed and the message popup is shown.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = SmsPduParser.parsePdus(intent);
        if (messages.length == 0) {
            return;
        }
        // the parts of a long message arrive together
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getDisplayMessageBody());
        }
        SmsInboxContract.insertInboxSms(context.getContentResolver(), messages[0].getDisplayOriginatingAddress(),
                body.toString(), messages[0].getPseudoSubject(), System.currentTimeMillis(), false);
        MessagingNotification.updateNotifications(context, true, false);
        PopupActivity.showSmsPopup(context, intent);
    }
}
