package com.ixrotix.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import ixrotix.provider.ContactData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerDialogTest {

    @Test
    public void aPickedNumberIsReturnedAndMadePrimary() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long id = ContactsTestSupport.addContact(resolver, "Erin Park", "+1 555 123 4567", 3);
        ContactsTestSupport.addPhone(resolver, id, "5551234567", 2);
        Uri mobile = ContactsTestSupport.addPhone(resolver, id, "5559876543", 2);
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class,
                new Intent(Intent.ACTION_PICK).setType("vnd.ixrotix.cursor.dir/phone_v2")).setup().get();
        ListView list = activity.getListView();
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        list.layout(0, 0, 480, 800);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView numbers = picker.getListView();
        // the second work number equals the first one and is left out
        assertEquals(2, numbers.getAdapter().getCount());
        TextView label = (TextView) numbers.getAdapter().getView(1, null, numbers).findViewById(android.R.id.text1);
        assertEquals("M", label.getText().toString());
        ((CheckBox) picker.findViewById(ViewIds.setPrimaryCheckbox)).setChecked(true);
        shadowOf(picker).clickOnItem(1);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("5559876543", shadowOf(activity).getResultIntent().getStringExtra("data"));
        Cursor c = resolver.query(ContactData.CONTENT_URI, new String[] {"is_super_primary"},
                "_id=" + ContentUris.parseId(mobile), null, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void aLongPressCallsTheOnlyNumber() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactsTestSupport.addContact(resolver, "Finn Ray", "5554440000", 3);
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        ListView list = activity.getListView();
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        list.layout(0, 0, 480, 800);
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("ixrotix.intent.action.CALL", call.getAction());
        assertEquals("etptel:5554440000", call.getDataString());
    }
}
