/*
 * Builds one SmsMessage from each raw PDU in the intent's "pdus" extra, keeping their order.
 */
package ixrotix.util;

import android.content.Intent;
import android.telephony.SmsMessage;

public class SmsPduUtil {

    @SuppressWarnings("UnusedDeclaration")
    public static final SmsMessage[] createMessagesFromIntent(Intent intent) {
        // The intent must carry a "pdus" extra of byte arrays. If the extra is missing, reading
        // its length throws NullPointerException; other element types throw ClassCastException.
        Object[] pduObjs = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pdus = new byte[pduObjs.length][];

        for (int i = 0; i < pduObjs.length; i++) {
            pdus[i] = (byte[]) pduObjs[i];
        }

        byte[][] pdus2 = new byte[pdus.length][];
        int pduCount = pdus2.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];
        for (int i = 0; i < pduCount; i++) {
            pdus2[i] = pdus[i];
            msgs[i] = SmsMessage.createFromPdu(pdus2[i]);
        }
        return msgs;
    }
}
