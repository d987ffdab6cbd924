package com.ixrotix.app.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrotix.app.calendar.MonthActivity;
import com.ixrotix.app.contacts.ContactsListActivity;
import com.ixrotix.app.calendar.TaskRecord;
import com.ixrotix.app.email.activity.setup.SaveSettingsFromCore;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.service.EasAuthenticatorService;

import ixrotix.data.CalendarUris;
import ixrotix.data.EventUris;
import ixrotix.data.TaskUris;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.exchange.EasServer;

/** Calendar, contacts and tasks of an Exchange account that the activation added, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeSyncJobsTest {
    private static final String USER = "user@example.test";
    private final Context context = RuntimeEnvironment.getApplication();
    private EasServer server;
    private long accountId;

    /** The account as the activation hands it over, with contacts, calendar and tasks sync on. */
    @Before
    public void setUp() throws Exception {
        com.ixrotix.service.Workspace.activate();
        server = new EasServer(USER, "secret");
        int port = server.start(0);
        Intent settings = new Intent().putExtra("email", USER).putExtra("password", "secret")
                .putExtra("host", "127.0.0.1:" + port).putExtra("mEtpDefault", true)
                .putExtra("mEtpSyncContacts", true).putExtra("mEtpSyncCalendar", true).putExtra("mEtpSyncTasks", true);
        accountId = SaveSettingsFromCore.saveAccount(context, settings);
        systemHandsTheAccountToItsAuthenticator();
    }

    /** The system's part of AccountManager.addAccount: the options go to the type's authenticator service. */
    private void systemHandsTheAccountToItsAuthenticator() throws Exception {
        Bundle options = shadowOf(AccountManager.get(context)).getNextAddAccountOptions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IBinder binder = Robolectric.buildService(EasAuthenticatorService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        final Bundle[] result = {null};
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { result[0] = value; }
            public void onRequestContinued() {}
            public void onError(int code, String message) {}
        }, "com.ixrotix.app.exchange", null, null, options);
        assertEquals(USER, result[0].getString(AccountManager.KEY_ACCOUNT_NAME));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The alarm for mailbox 0 starts the service, which syncs the account's folders and mailboxes. */
    private void syncAccount() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new MailboxAlarmReceiver().onReceive(context, new Intent().putExtra("mailbox", 0L));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        SyncManager service = Robolectric.buildService(SyncManager.class, start).create().startCommand(0, 1).get();
        // The service stops itself once it has synced every account, so no sync of it outlives the test
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private static Map<Integer, String> fields(Object... tagsAndValues) {
        Map<Integer, String> fields = new HashMap<>();
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            fields.put((Integer) tagsAndValues[i], (String) tagsAndValues[i + 1]);
        }
        return fields;
    }

    @Test
    public void tasksTravelBothWays() throws Exception {
        syncAccount();
        server.add("6", fields(608, "File expenses", 586, "0", 590, "1"));
        long tasks = Mailbox.findMailboxIdForAccount(context, accountId, 67);
        SyncManager.startMailboxSync(context, tasks);
        waitFor(() -> EmailContent.countRows(context, TaskUris.CONTENT_URI, "subject=?", new String[] {"File expenses"}) == 1);

        TaskRecord task = new TaskRecord();
        task.title = "Renew passport";
        task.dirty = 1;
        TaskRecord.insert(context, task);
        Bundle extras = new Bundle();
        extras.putBoolean("upload", true);
        new TasksSyncAdapter(context).onPerformSync(new android.accounts.Account(USER, "com.ixrotix.app.exchange"),
                extras, TaskUris.CONTENT_URI.getAuthority(), null, new SyncResult());
        waitFor(() -> server.items("6").size() == 2);
        assertEquals("Renew passport", server.items("6").get(1).get(608));
    }

    private void syncMailbox(long mailboxId) throws Exception {
        new MailboxAlarmReceiver().onReceive(context, new Intent().putExtra("mailbox", mailboxId));
        waitFor(() -> !SyncManager.isSyncing(mailboxId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void calendarEventsTravelBothWays() throws Exception {
        syncAccount();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        server.add("7", fields(294, "Design review", 279, "Room 4", 295, format.format(new Date(now)),
                274, format.format(new Date(now + 3600000L))));
        long calendar = Mailbox.findMailboxIdForAccount(context, accountId, 65);
        syncMailbox(calendar);

        View grid = ((ViewSwitcher) Robolectric.buildActivity(MonthActivity.class).setup().get()
                .findViewById(com.ixrotix.divide.enterprise.R.id.switcher)).getCurrentView();
        waitFor(() -> texts(grid).contains("Design review"));

        android.database.Cursor c = context.getContentResolver().query(CalendarUris.CONTENT_URI, new String[] {"_id"},
                "_sync_account=?", new String[] {USER}, null);
        c.moveToFirst();
        android.content.ContentValues event = new android.content.ContentValues();
        event.put("calendar_id", c.getLong(0));
        c.close();
        event.put("title", "Team lunch");
        event.put("dtstart", now);
        event.put("dtend", now + 3600000L);
        context.getContentResolver().insert(EventUris.EVENTS, event);
        syncMailbox(calendar);
        waitFor(() -> server.items("7").size() == 2);
        assertEquals("Team lunch", server.items("7").get(1).get(294));
    }

    @Test
    public void contactsTravelBothWays() throws Exception {
        syncAccount();
        server.add("9", fields(95, "Dana", 105, "Reyes", 89, "Acme", 107, "5550100", 91, "dana@acme.test"));
        long contacts = Mailbox.findMailboxIdForAccount(context, accountId, 66);
        syncMailbox(contacts);

        ListView list = Robolectric.buildActivity(ContactsListActivity.class,
                new Intent("etp.com.android.contacts.action.LIST_DEFAULT")).setup().get().getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && texts(list.getAdapter().getView(0, null, list)).contains("Dana Reyes"));

        android.content.ContentValues contact = new android.content.ContentValues();
        contact.put("display_name", "Gabe Local");
        long id = android.content.ContentUris.parseId(context.getContentResolver().insert(
                android.net.Uri.parse("content://etp.com.android.contacts/contacts"), contact));
        android.content.ContentValues phone = new android.content.ContentValues();
        phone.put("contact_id", id);
        phone.put("mimetype", "vnd.ixrotix.cursor.item/phone_v2");
        phone.put("data1", "5550199");
        phone.put("data2", 2);
        context.getContentResolver().insert(ixrotix.provider.ContactData.CONTENT_URI, phone);
        syncMailbox(contacts);
        waitFor(() -> server.items("9").size() == 2);
        assertEquals("Gabe Local", server.items("9").get(1).get(94));
        assertEquals("5550199", server.items("9").get(1).get(107));
    }
}
