package com.ixrotix.app.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.ixrotix.app.calendar.TaskRecord;
import com.ixrotix.app.email.provider.Attachment;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.email.provider.SearchResult;

import ixrotix.data.AttendeeUris;
import ixrotix.data.EventUris;
import ixrotix.data.TaskUris;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.exchange.EasServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeJobsTest {
    private static final String USER = "user@example.test";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private EasServer server;
    private EmailContent.Account account;

    /** An activated, unlocked workspace with an Exchange account on the stand-in server. */
    @Before
    public void setUp() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        server = new EasServer(USER, "secret");
        server.addFolder("8", "0", "Projects", 12);
        EmailContent.HostAuth host = new EmailContent.HostAuth();
        host.protocol = EmailContent.HostAuth.SCHEME_EAS;
        host.address = "127.0.0.1";
        host.port = server.start(0);
        host.login = USER;
        host.password = "secret";
        account = new EmailContent.Account();
        account.mDisplayName = "Work";
        account.mEmailAddress = USER;
        account.mSyncInterval = 15;
        account.flags = EmailContent.Account.FLAGS_SMART_FORWARD;
        account.mHostAuthRecv = host;
        account.save(context);
        android.accounts.Account amAccount = new android.accounts.Account(USER, "com.ixrotix.app.exchange");
        shadowOf(AccountManager.get(context)).addAccount(amAccount);
        ContentResolver.setIsSyncable(amAccount, EmailContent.AUTHORITY, 1);
        ContentResolver.setIsSyncable(amAccount, TaskUris.CONTENT_URI.getAuthority(), 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** The alarm for mailbox 0 starts the service, which syncs the account's folders and mailboxes. */
    private long syncAccount() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new MailboxAlarmReceiver().onReceive(context, new Intent().putExtra("mailbox", 0L));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncManager.class.getName(), start.getComponent().getClassName());
        SyncManager service = Robolectric.buildService(SyncManager.class, start).create().startCommand(0, 1).get();
        // The service stops itself once it has synced every account, so no sync of it outlives the test
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return Mailbox.findMailboxIdForAccount(context, account.id, 0);
    }

    private void syncMailbox(long mailboxId) throws Exception {
        new MailboxAlarmReceiver().onReceive(context, new Intent().putExtra("mailbox", mailboxId));
        waitFor(() -> !SyncManager.isSyncing(mailboxId));
    }

    private long message(String subject) {
        Cursor c = resolver.query(Message2.CONTENT_URI, Message2.ID_PROJECTION, "subject=?", new String[] {subject}, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void foldersAndMessagesArriveAndChangesTravelBothWays() throws Exception {
        String budget = server.deliver("1", "Ann <ann@example.test>", USER, "Quarterly budget", "Numbers inside");
        String plan = server.deliver("1", "Bob <bob@example.test>", USER, "Project plan", "Draft one");
        long inbox = syncAccount();
        waitFor(() -> message("Project plan") > 0);
        long projects = Mailbox.findMailboxIdForAccount(context, account.id, 1);
        assertEquals("Ann", Message2.restoreMessage(context, message("Quarterly budget")).displayName);

        ContentValues read = new ContentValues();
        read.put("flagRead", 1);
        resolver.update(ContentUris.withAppendedId(Message2.CONTENT_URI, message("Quarterly budget")), read, null, null);
        ContentValues move = new ContentValues();
        move.put("mailboxKey", projects);
        resolver.update(ContentUris.withAppendedId(Message2.CONTENT_URI, message("Project plan")), move, null, null);
        server.deliver("1", "Cy <cy@example.test>", USER, "Lunch", "Noon?");
        syncMailbox(inbox);
        waitFor(() -> "1".equals(server.find(budget).get(149)) && server.find(plan) == null
                && server.items("8").size() == 1 && message("Lunch") > 0);

        server.find(budget).fields.put(149, "0");
        syncMailbox(inbox);
        waitFor(() -> !Message2.restoreMessage(context, message("Quarterly budget")).flagRead);
    }

    @Test
    public void serverSearchStoresItsResults() throws Exception {
        server.deliver("1", "Ann <ann@example.test>", USER, "Budget 2031", "Numbers");
        server.deliver("4", USER, "bob@example.test", "Re: budget", "Agreed");
        server.deliver("1", "Bob <bob@example.test>", USER, "Lunch", "Noon?");
        long inbox = syncAccount();
        assertEquals(2, ExchangeUtils.searchMessages(context, account.id, inbox, "budget-key", "budget", 0));
        Cursor c = resolver.query(SearchResult.SEARCH_RESULT_URI, new String[] {"subject"}, "searchKey=?",
                new String[] {"budget-key"}, "subject");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Budget 2031", c.getString(0));
        c.close();

        // A result found again, now with an attachment, as the search stores it: no attachment goes under another row.
        c = resolver.query(SearchResult.SEARCH_RESULT_URI, new String[] {"_id"}, null, null, "_id DESC");
        c.moveToFirst();
        long row = c.getLong(0);
        c.close();
        SearchResult again = SearchResult.loadById(context, row);
        again.attachments = new java.util.ArrayList<>(java.util.Collections.singletonList(new Attachment()));
        java.util.ArrayList<android.content.ContentProviderOperation> ops = new java.util.ArrayList<>();
        again.addOperations(ops, SearchResult.existsByLongId(context, again.longId));
        resolver.applyBatch(EmailContent.AUTHORITY, ops);
        assertEquals(0, EmailContent.countRows(context, Attachment.CONTENT_URI, "messageKey<>?", new String[] {Long.toString(row)}));
    }

    @Test
    public void outOfOfficeIsSavedAndLoaded() {
        OofSettings settings = new OofSettings();
        settings.oofState = 2;
        settings.startTime = 1900000000000L;
        settings.endTime = 1900086400000L;
        settings.replyMessage = "Back on Monday";
        assertTrue(ExchangeUtils.saveOofSettings(context, account, settings));
        assertEquals(2, server.oofState);

        OofSettings loaded = ExchangeUtils.loadOofSettings(context, account);
        assertEquals(2, loaded.oofState);
        assertEquals(1900086400000L, loaded.endTime);
        assertEquals("Back on Monday", loaded.replyMessage);
        server.stop();
        assertNull(ExchangeUtils.loadOofSettings(context, account));
    }

    @Test
    public void stagedCalendarEventsMoveIntoTheCalendar() {
        ContentValues earlier = new ContentValues();
        earlier.put("title", "Earlier event");
        resolver.insert(EventUris.EVENTS, earlier);
        ContentValues event = new ContentValues();
        event.put("calendar_id", 3);
        event.put("_sync_local_id", "uid-1");
        event.put("title", "Design review");
        event.put("dtstart", 1900000000000L);
        event.put("dtend", 1900003600000L);
        event.put("timezone", "UTC");
        event.put("hasAttendeeData", 1);
        long staged = ContentUris.parseId(resolver.insert(EventUris.SYNC_EVENTS, event));
        ContentValues attendee = new ContentValues();
        attendee.put("event_id", staged);
        attendee.put("attendeeEmail", "ann@example.test");
        resolver.insert(AttendeeUris.CONTENT_URI, attendee);

        new CalendarSyncCompleteReceiver().onReceive(context, new Intent());
        Cursor c = resolver.query(EventUris.EVENTS, new String[] {"_id", "eventTimezone"}, "title=?",
                new String[] {"Design review"}, null);
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        assertEquals("UTC", c.getString(1));
        c.close();
        assertEquals(0, EmailContent.countRows(context, EventUris.SYNC_EVENTS, null, null));
        assertEquals(1, EmailContent.countRows(context, AttendeeUris.CONTENT_URI, "event_id=?", new String[] {Long.toString(id)}));
        Intent resolved = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.ixrotix.app.exchange.CALENDAR_CONFLICT_RESOLVED".equals(i.getAction())).findFirst().get();
        assertEquals(id, resolved.getIntExtra("_id", -1));
    }

    @Test
    public void dirtyTasksReachTheTasksFolder() throws Exception {
        syncAccount();
        TaskRecord task = new TaskRecord();
        task.title = "Renew passport";
        task.dirty = 1;
        TaskRecord.insert(context, task);
        Bundle extras = new Bundle();
        extras.putBoolean("upload", true);
        android.accounts.Account amAccount = new android.accounts.Account(USER, "com.ixrotix.app.exchange");
        new TasksSyncAdapter(context).onPerformSync(amAccount, extras, TaskUris.CONTENT_URI.getAuthority(), null, new SyncResult());

        waitFor(() -> server.items("6").size() == 1);
        assertEquals("Renew passport", server.items("6").get(0).get(608));
        waitFor(() -> TaskRecord.load(context, task.id).dirty == 0);
        assertNotNull(Robolectric.buildService(FakeContactsSyncAdapterService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
    }

    @Test
    public void meetingAnswersAndSentMailReachTheServer() throws Exception {
        String invite = server.deliver("1", "Ann <ann@example.test>", USER, "Design review", "Room 4");
        server.find(invite).fields.put(147, "IPM.Schedule.Meeting.Request");
        syncAccount();
        waitFor(() -> message("Design review") > 0);
        long request = message("Design review");
        assertEquals(4, Message2.restoreMessage(context, request).flags & 4);
        assertTrue(ExchangeUtils.sendMeetingResponse(context, request, 1));
        assertNull(server.find(invite));
        assertEquals(1, server.items("7").size());

        Message2 mail = new Message2();
        mail.accountKey = account.id;
        mail.mailboxKey = Mailbox.findMailboxIdForAccount(context, account.id, 4);
        mail.toList = "Bob <bob@example.test>";
        mail.subject = "Hello Bob";
        mail.textContent = "See you at noon";
        mail.save(context);
        assertTrue(ExchangeUtils.sendMessage(context, mail.id));
        assertTrue(server.sentMime.get(0).contains("Subject: Hello Bob"));
        assertEquals("See you at noon", server.items("4").get(0).get(1099));
    }
}
