package com.ixrotix.app.messenger.data;

import android.app.Application;
import android.telephony.SmsManager;

import ixrotix.data.SmsContract;
import ixrotix.data.SmsOutboxContract;

/**
 * Sends a text message from the messenger and keeps a copy of it in the business SMS store.
 */
public final class SecureEditor {

   private SecureEditor() {
   }

   /** Sends text to phone through the telephony service, split into parts where it is long. */
   public static void send(Application app, String phone, String text, boolean deliveryReport) {
      SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
      smsManager.sendMultipartTextMessage(phone, null, smsManager.divideMessage(text), null, null);
      SmsContract.insertSms(app.getContentResolver(), SmsOutboxContract.SMS_OUTBOX_URI, phone, text,
            null, System.currentTimeMillis(), true, deliveryReport);
   }
}
