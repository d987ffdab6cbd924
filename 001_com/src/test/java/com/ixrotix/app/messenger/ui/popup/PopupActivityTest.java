package com.ixrotix.app.messenger.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotix.app.messenger.ViewIds;

import ixrotix.data.SmsContract;
import ixrotix.data.SmsInboxContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An incoming SMS pops up over the lock screen; a quick reply is sent and the message marked read. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    /** The business SMS store (etp.sms), one table for every box. */
    public static class SmsStore extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, box TEXT, thread_id INTEGER, address TEXT,"
                    + " body TEXT, subject TEXT, date INTEGER, read INTEGER DEFAULT 0, status INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("sms", projection, selection, args, null, null, sort);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            values.put("box", uri.getLastPathSegment());
            return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("sms", values, "_id = ?", new String[] {uri.getLastPathSegment()});
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Test
    public void smsPopsUpAndQuickReplyIsSentAndMarksItRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmsStore store = Robolectric.setupContentProvider(SmsStore.class, "etp.sms");
        byte[] pdu = new java.math.BigInteger(PDU, 16).toByteArray();
        String sender = SmsMessage.createFromPdu(pdu).getDisplayOriginatingAddress();
        ContentValues earlier = new ContentValues();
        earlier.put("thread_id", 5);
        earlier.put("address", sender);
        earlier.put("body", "earlier");
        app.getContentResolver().insert(SmsInboxContract.SMS_INBOX_URI, earlier);

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setDefaultSmsSubscriptionId(1);
        PopupActivity.showSmsPopup(app, new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu}));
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
            c = store.db.query("sms", new String[] {"read"}, "box = 'inbox'", null, null, null, null);
            if (c.moveToFirst() && c.getInt(0) == 1) break;
        }
        assertEquals(1, c.getInt(0));
        c.close();
        assertEquals(sender, shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())).getLastSentMultipartTextMessageParams().getDestinationAddress());
        Cursor sent = app.getContentResolver().query(SmsContract.SMS_URI, new String[] {"address", "body"}, "box = 'outbox'", null, null);
        assertTrue(sent.moveToFirst());
        assertEquals(sender + ":On my way", sent.getString(0) + ":" + sent.getString(1));
        sent.close();
    }
}
