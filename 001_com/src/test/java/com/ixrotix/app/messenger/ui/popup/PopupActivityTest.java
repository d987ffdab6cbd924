package com.ixrotix.app.messenger.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotix.app.messenger.ViewIds;
import com.ixrotix.service.Workspace;

import ixrotix.data.SmsContract;
import ixrotix.data.SmsInboxContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A received SMS is stored and pops up over the lock screen; a quick reply is sent and the message marked read. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
    /** The two parts of one long message from the same sender (concatenation header, reference 0x2A). */
    private static final String LONG_PART_1 = "07911326040000F0440B911346610089F6000020806291731408210500032A02019AE5321DD42E83C274101D5D06B9DF723A1A740ED3CB20";
    private static final String LONG_PART_2 = "07911326040000F0440B911346610089F6000020806291731408130500032A0202C2667A590E62D7DD63B40B";

    @Test
    public void receivedSmsPopsUpAndQuickReplyIsSentAndMarksItRead() throws Exception {
        Application app = (Application) Workspace.activate();
        byte[] pdu = new java.math.BigInteger(PDU, 16).toByteArray();
        String sender = SmsMessage.createFromPdu(pdu).getDisplayOriginatingAddress();
        ContentValues earlier = new ContentValues();
        earlier.put("thread_id", 5);
        earlier.put("address", sender);
        earlier.put("body", "earlier");
        app.getContentResolver().insert(SmsInboxContract.SMS_INBOX_URI, earlier);

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setDefaultSmsSubscriptionId(1);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivityDialog.class.getName(), started.getComponent().getClassName());
        assertEquals(5L, started.getLongExtra("threadId", 0));

        PopupActivity popup = Robolectric.buildActivity(PopupActivityDialog.class, started).setup().get();
        assertEquals(SmsMessage.createFromPdu(pdu).getDisplayMessageBody(), ((TextView) popup.findViewById(ViewIds.messageText)).getText().toString());
        assertTrue(((TextView) popup.findViewById(ViewIds.contactText)).getText().toString().endsWith(sender));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull("relock scheduled", shadowOf(alarms).getNextScheduledAlarm());

        popup.findViewById(ViewIds.editButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("editing cancels the relock", shadowOf(alarms).getNextScheduledAlarm());
        ((EditText) popup.findViewById(ViewIds.replyInput)).setText("On my way");
        popup.findViewById(ViewIds.sendButton).performClick();
        assertTrue(popup.isFinishing());

        Cursor c = null;
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            if (c != null) c.close();
            c = app.getContentResolver().query(SmsInboxContract.SMS_INBOX_URI, new String[] {"read"}, "body != 'earlier'", null, null);
            if (c.moveToFirst() && c.getInt(0) == 1) break;
        }
        assertEquals(1, c.getInt(0));
        c.close();
        assertEquals(sender, shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())).getLastSentMultipartTextMessageParams().getDestinationAddress());
        Cursor sent = app.getContentResolver().query(SmsContract.SMS_URI, new String[] {"address", "body"}, "type = 4", null, null);
        assertTrue(sent.moveToFirst());
        assertEquals(sender + ":On my way", sent.getString(0) + ":" + sent.getString(1));
        sent.close();

        Object[] longMessage = {new java.math.BigInteger(LONG_PART_1, 16).toByteArray(), new java.math.BigInteger(LONG_PART_2, 16).toByteArray()};
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", longMessage));
        shadowOf(Looper.getMainLooper()).idle();
        PopupActivity longPopup = Robolectric.buildActivity(PopupActivityDialog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Meet me at the north gate after lunch.", ((TextView) longPopup.findViewById(ViewIds.messageText)).getText().toString());
    }
}
