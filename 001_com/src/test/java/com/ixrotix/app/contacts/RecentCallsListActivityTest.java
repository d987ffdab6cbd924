package com.ixrotix.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import ixrotix.data.CallLogProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecentCallsListActivityTest {

    private static void addCall(ContentResolver resolver, String number, String name, long date, int roleType) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("date", date);
        values.put("type", 1);
        values.put("calllog_roletype", roleType);
        resolver.insert(CallLogProvider.CONTENT_URI, values);
    }

    @Test
    public void callsAreListedFilteredAndCleared() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addCall(resolver, "5551000", "Alice Work", 1000L, 1);
        addCall(resolver, "5552000", null, 2000L, 2);
        RecentCallsListActivity activity = Robolectric.buildActivity(RecentCallsListActivity.class,
                new Intent("com.android.phone.action.RECENT_CALLS")).setup().get();
        final ListView list = activity.getListView();
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        // newest first; a call without a name shows its number
        assertEquals("5552000", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(2));
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("business", RecentCallsListActivity.currentFilter);
        assertEquals("Alice Work", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());

        // clearing deletes every call and reloads the current filter
        activity.onOptionsItemSelected(new RoboMenuItem(4));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        ContactsTestSupport.waitFor(() -> false);
        assertEquals(0, list.getAdapter().getCount());

        // a row calls the number back through ixrotix.intent.action.CALL
        addCall(resolver, "5553000", "Carol", 3000L, 2);
        activity.onOptionsItemSelected(new RoboMenuItem(3));
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("ixrotix.intent.action.CALL", call.getAction());
        assertEquals("etptel:5553000", call.getDataString());
        RecentCallsListActivity.currentFilter = "all";
    }
}
