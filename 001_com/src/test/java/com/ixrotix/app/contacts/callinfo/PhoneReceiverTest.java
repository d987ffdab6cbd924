package com.ixrotix.app.contacts.callinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ixrotix.app.contacts.ContactsTestSupport;
import com.ixrotix.app.contacts.ViewIds;

import ixrotix.data.PolicyStore;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String resultData;

    /** An activated workspace in business (ETP) mode whose IT policy blocks numbers by prefix. */
    @Before
    public void setUp() throws Exception {
        com.ixrotix.service.Workspace.activate();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        for (String[] policy : new String[][] {{"com.ixrotix.app.contacts.policy.blocked_numbers", "[\"900\"]"},
                {"com.ixrotix.app.contacts.policy.blocked_inbound_numbers", "[\"0666\"]"}}) {
            ContentValues values = new ContentValues();
            values.put("name", policy[0]);
            values.put("value", policy[1]);
            batch.add(ContentProviderOperation.newInsert(PolicyStore.policyUri).withValues(values).build());
        }
        app.getContentResolver().applyBatch("ixrotix.provider.policy", batch);
    }

    private void dial(String number) {
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                resultData = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ring(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockedNumbersAreStoppedBothWays() {
        dial("9001234");
        assertNull(resultData);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app.getPackageName(), CallBlockDialog.class.getName()), dialog.getComponent());
        assertEquals("900", dialog.getStringExtra("prefix"));

        dial("5551234");
        assertEquals("5551234", resultData);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ring(TelephonyManager.EXTRA_STATE_RINGING, "0666777");
        assertEquals("0666", shadowOf(app).getNextStartedActivity().getStringExtra("prefix"));
    }

    /** Hugo Boss, a work contact that the phone's own contacts lack. */
    private void addBusinessContact() {
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Hugo Boss");
        long id = android.content.ContentUris.parseId(app.getContentResolver().insert(
                android.net.Uri.parse("content://etp.com.android.contacts/contacts"), contact));
        ContentValues phone = new ContentValues();
        phone.put("contact_id", id);
        phone.put("mimetype", "vnd.ixrotix.cursor.item/phone_v2");
        phone.put("data1", "555-0199");
        phone.put("data2", 3);
        app.getContentResolver().insert(ixrotix.provider.ContactData.CONTENT_URI, phone);
    }

    @Test
    public void aBusinessCallerIsShownUntilTheCallEnds() {
        addBusinessContact();
        ActivityManager.RunningTaskInfo inCall = new ActivityManager.RunningTaskInfo();
        inCall.topActivity = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(inCall));

        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        assertNotNull(PhoneReceiver.callInfoView);
        assertEquals("Hugo Boss", ((TextView) PhoneReceiver.callInfoView.findViewById(ViewIds.callerNumber)).getText().toString());

        ring(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(PhoneReceiver.callInfoView);
        assertNull(PhoneReceiver.widgetHost);
    }

    @Test
    public void aBusinessCallerIsShownWhileTheAppHasNoTaskOfItsOwn() {
        addBusinessContact();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        ring(TelephonyManager.EXTRA_STATE_RINGING, "5550199");
        assertEquals("Hugo Boss", ((TextView) PhoneReceiver.callInfoView.findViewById(ViewIds.callerNumber)).getText().toString());
        ring(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(PhoneReceiver.callInfoView);
    }
}
