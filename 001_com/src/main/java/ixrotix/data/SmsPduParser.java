/*
 * Turns the pdus extra of an SMS intent into SmsMessage objects, one for each PDU and in the same
 * order.
 */
package ixrotix.data;

import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * Parse pdus in intent
 */

public final class SmsPduParser {

    public static final SmsMessage[] parsePdus(Intent intent) {
        // The intent must carry a pdus extra holding byte arrays; each element is cast, so an
        // element of any other type fails with a ClassCastException.
        final Object[] objectPdus = (Object[]) intent.getSerializableExtra("pdus");
        final byte[][] pdus = new byte[objectPdus.length][];
        for (int i = 0; i < objectPdus.length; ++i) {
            pdus[i] = (byte[]) objectPdus[i];
        }
        final byte[][] pdus2 = new byte[pdus.length][];
        final int count = pdus2.length;
        final SmsMessage[] messages = new SmsMessage[count];
        for (int j = 0; j < count; ++j) {
            pdus2[j] = pdus[j];
            messages[j] = SmsMessage.createFromPdu(pdus2[j]);
        }
        return messages;
    }

} // end SmsPduParser
