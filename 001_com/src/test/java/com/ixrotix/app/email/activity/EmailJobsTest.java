package com.ixrotix.app.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.ixrotix.app.email.EmailInitializer;
import com.ixrotix.app.email.activity.setup.AccountSetupBasics;
import com.ixrotix.app.email.provider.Body;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;
import com.ixrotix.app.email.provider.Message2;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.exchange.EasServer;

/** The mail jobs of the app, each from its entry point, against the Exchange stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EmailJobsTest {
    private static final String USER = "user@example.test";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private EasServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        // an activated, unlocked workspace: the core key provider answers with the database key
        com.ixrotix.service.Workspace.activate();
        server = new EasServer(USER, "secret");
        port = server.start(0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The account as the activation hands it over (SaveSettingsFromCore). */
    private EmailContent.Account addAccount() {
        Intent settings = new Intent().putExtra("email", USER).putExtra("password", "secret")
                .putExtra("host", "127.0.0.1:" + port).putExtra("mEtpDefault", true);
        long id = com.ixrotix.app.email.activity.setup.SaveSettingsFromCore.saveAccount(context, settings);
        return EmailContent.Account.restoreAccountWithId(context, id);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Folders and inbox from the server through the mail controller. */
    private long syncInbox(EmailContent.Account account) throws Exception {
        EmailInitializer controller = EmailInitializer.getInstance(context);
        controller.loadMailboxList(account.id, null);
        waitFor(() -> Mailbox.findMailboxIdForAccount(context, account.id, 0) > 0);
        long inbox = Mailbox.findMailboxIdForAccount(context, account.id, 0);
        controller.startMailboxSync(account.id, inbox, null, true);
        return inbox;
    }

    /** The next started activity matching, skipping others (e.g. the launcher outside workspace mode). */
    private static Intent started(android.content.ContextWrapper from, String classOrAction) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(i.getAction()) || (i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName()))) {
                return i;
            }
        }
        throw new AssertionError("not started: " + classOrAction);
    }

    /** Waits for the activity to start one for a result with the action, skipping others. */
    private static Intent startedForResult(Activity from, String action) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (org.robolectric.shadows.ShadowActivity.IntentForResult r;
                    (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (action.equals(r.intent.getAction())) {
                    return r.intent;
                }
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("not started: " + action);
    }

    /** The list's own rows, without header and footer. */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private long message(String subject) {
        Cursor c = resolver.query(Message2.CONTENT_URI, Message2.ID_PROJECTION, "subject=?", new String[]{subject}, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void startGoesToSetupWithoutAccountAndAnswersWithTheAccount() {
        // no account: one left by an earlier test's sync thread in this JVM goes
        resolver.delete(EmailContent.Account.CONTENT_URI, null, null);
        Activity welcome = Robolectric.buildActivity(EtpWelcome.class).setup().get();
        started(welcome, AccountSetupBasics.class.getName());

        EmailContent.Account account = addAccount();
        welcome = Robolectric.buildActivity(EtpWelcome.class).setup().get();
        assertEquals(USER, shadowOf(welcome).getResultIntent().getStringExtra("email"));

        // A shortcut content://accounts/<uuid> opens the account's messages.
        Intent shortcut = new Intent(Intent.ACTION_VIEW, account.q());
        FolderMessageList list = Robolectric.buildActivity(FolderMessageList.class, shortcut).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = started(RuntimeEnvironment.getApplication(), MessageListActivity.class.getName());
        assertEquals(account.id, EmailContent.Account.a(context, open.getData()));

        // A second account, made the default: the start answers with it.
        com.ixrotix.app.email.activity.setup.SaveSettingsFromCore.saveAccount(context, new Intent().putExtra("email",
                "second@example.test").putExtra("password", "secret").putExtra("host", "127.0.0.1:" + port));
        welcome = Robolectric.buildActivity(EtpWelcome.class).setup().get();
        assertEquals("second@example.test", shadowOf(welcome).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void providerKeepsSyncCopiesCountsAndBodies() {
        EmailContent.Account account = addAccount();
        Mailbox inbox = new Mailbox();
        inbox.accountKey = account.id;
        inbox.displayName = "Inbox";
        inbox.save(context);
        Message2 msg = new Message2();
        msg.accountKey = account.id;
        msg.mailboxKey = inbox.id;
        msg.subject = "Budget";
        msg.syncServerId = "1:1";
        msg.textContent = "Numbers";
        msg.save(context);
        assertEquals(1, Mailbox.getMailboxById(context, inbox.id).unreadCount);
        assertEquals("Numbers", Body.getTextContent(context, msg.id));

        // A local change keeps the server's version for the sync; a server change does not.
        ContentValues read = new ContentValues();
        read.put("flagRead", 1);
        resolver.update(ContentUris.withAppendedId(Message2.CONTENT_URI, msg.id), read, null, null);
        assertEquals(0, Mailbox.getMailboxById(context, inbox.id).unreadCount);
        assertEquals(1, EmailContent.countRows(context, Message2.UPDATED_URI, "_id=" + msg.id + " AND flagRead=0", null));
        resolver.update(ContentUris.withAppendedId(Message2.SYNCED_URI, msg.id), read, null, null);
        assertEquals(1, EmailContent.countRows(context, Message2.UPDATED_URI, null, null));

        resolver.delete(ContentUris.withAppendedId(Message2.CONTENT_URI, msg.id), null, null);
        assertEquals(1, EmailContent.countRows(context, Message2.DELETED_URI, "_id=" + msg.id, null));
        assertEquals(0, EmailContent.countRows(context, Message2.UPDATED_URI, null, null));
        assertNull(Body.getTextContent(context, msg.id));
    }

    @Test
    public void folderListShowsTheServerFoldersAndTurnsSyncOff() throws Exception {
        server.addFolder("8", "0", "Projects", 12);
        EmailContent.Account account = addAccount();
        syncInbox(account);
        ActivityController<MailboxList> controller = Robolectric.buildActivity(MailboxList.class,
                new Intent(context, MailboxList.class).putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", account.id));
        MailboxList list = controller.setup().get();
        waitFor(() -> rows((ListView) list.findViewById(android.R.id.list)) >= 2);
        // Home, then back: Android requeries each cursor the activity manages, so none may be closed
        controller.pause().stop().restart().start().resume();
        for (Cursor managed : shadowOf(list).getManagedCursors()) {
            assertFalse(managed.isClosed());
        }
        waitFor(() -> rows((ListView) list.findViewById(android.R.id.list)) >= 2);
        Cursor c = resolver.query(Mailbox.CONTENT_URI, Mailbox.ID_PROJECTION, "serverId='8'", null, null);
        long projects = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        assertTrue(projects > 0);
        list.setSyncOff(projects);
        assertEquals(-3, Mailbox.getMailboxById(context, projects).syncInterval);
    }

    @Test
    public void messageListShowsTheInboxAndReadStateReachesTheServer() throws Exception {
        String serverId = server.deliver("1", "Ann <ann@example.test>", USER, "Quarterly budget", "Numbers inside");
        EmailContent.Account account = addAccount();
        long inbox = syncInbox(account);
        waitFor(() -> message("Quarterly budget") > 0);
        Intent intent = MessageListFragment.createIntent(context, account.id, inbox, -1, 0)
                .putExtra("com.ixrotix.app.email.activity.SEARCH_LOCAL", true)
                .putExtra("com.ixrotix.app.email.activity.SEARCH_SUBJECT", "budget");
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        waitFor(() -> rows((ListView) activity.findViewById(android.R.id.list)) == 1);

        EmailInitializer.getInstance(context).setMessageRead(message("Quarterly budget"), true);
        EmailInitializer.getInstance(context).startMailboxSync(account.id, inbox, null, true);
        waitFor(() -> "1".equals(server.find(serverId).get(149)));
    }

    @Test
    public void messageViewShowsTheMessageAndStarsIt() throws Exception {
        server.deliver("1", "Ann <ann@example.test>", USER, "Quarterly budget",
                "Numbers inside, see http://shop.example/?p=$1 or www.httpdocs.example");
        EmailContent.Account account = addAccount();
        long inbox = syncInbox(account);
        waitFor(() -> message("Quarterly budget") > 0);
        long id = message("Quarterly budget");
        Intent intent = MessageListFragment.createIntent(context, account.id, inbox, -1, 0)
                .putExtra("com.ixrotix.app.email.MessageList_MODE", 1);
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        activity.openMessageView(id, inbox, false, null);
        waitFor(() -> activity.getMessageViewFragment() != null && activity.getMessageViewFragment().getCurrentView() != null
                && activity.getMessageViewFragment().getCurrentView().message != null);
        MessageViewFragment view = activity.getMessageViewFragment().getCurrentView();
        assertEquals("Quarterly budget", ((android.widget.TextView) view.getView().findViewById(com.ixrotix.app.email.ViewIds.subject)).getText().toString());
        // the plain body shows with its web addresses linked
        waitFor(() -> view.webView != null && shadowOf(view.webView).getLastLoadDataWithBaseURL() != null);
        String body = shadowOf(view.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("<a href=\"http://shop.example/?p=$1\">http://shop.example/?p=$1</a>"));
        assertTrue(body, body.contains("<a href=\"http://www.httpdocs.example\">www.httpdocs.example</a>"));
        view.getView().findViewById(com.ixrotix.app.email.ViewIds.favorite).performClick();
        waitFor(() -> Message2.restoreMessage(context, id).flagFavorite);
    }

    @Test
    public void accountSecurityAppliesAPolicyTheDeviceMeets() throws Exception {
        EmailContent.Account account = addAccount();
        Intent intent = com.ixrotix.app.email.activity.setup.AccountSecurity.createIntent(context, account.id);
        Activity security = Robolectric.buildActivity(com.ixrotix.app.email.activity.setup.AccountSecurity.class, intent).setup().get();
        waitFor(() -> security.isFinishing());

        // A policy the device does not meet asks for the device administrator.
        ContentValues policy = new ContentValues();
        policy.put("securityFlags", 4 | 1 << 5);
        account.update(context, policy);
        intent = com.ixrotix.app.email.activity.setup.AccountSecurity.createIntentWithFlags(context, account.id, false, false, true);
        Activity held = Robolectric.buildActivity(com.ixrotix.app.email.activity.setup.AccountSecurity.class, intent).setup().get();
        startedForResult(held, android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
    }

    @Test
    public void composeSendsThroughTheServer() throws Exception {
        EmailContent.Account account = addAccount();
        syncInbox(account);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                new Intent(context, MessageCompose.class).putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", account.id))
                .setup().get();
        compose.toView.setText("Bob <bob@example.test>");
        compose.subjectView.setText("Lunch");
        compose.bodyView.setText("Noon?");
        compose.sendButton.performClick();
        waitFor(() -> server.sentMime.size() == 1);
        assertTrue(server.sentMime.get(0).contains("Subject: Lunch"));
        assertTrue(compose.isFinishing());
    }

    @Test
    public void outOfOfficeLoadsChangesAndSaves() throws Exception {
        server.oofState = 1;
        server.oofMessage = "Away";
        EmailContent.Account account = addAccount();
        Intent intent = new Intent(context, OofMessageSettings.class).putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", account.id);
        OofMessageSettings settings = Robolectric.buildActivity(OofMessageSettings.class, intent).setup().get();
        waitFor(() -> "Away".equals(settings.replyView.getText().toString()));
        settings.replyView.setText("Back on Monday");
        settings.saveButton.performClick();
        waitFor(() -> "Back on Monday".equals(server.oofMessage));
    }

    @Test
    public void accountListDeletesAnAccount() throws Exception {
        EmailContent.Account account = addAccount();
        AccountFolderList list = Robolectric.buildActivity(AccountFolderList.class).setup().get();
        waitFor(() -> rows(list.listView) == 2);
        new DeleteAccountTask(list, account.id, account.getStoreUri(context)).execute();
        waitFor(() -> !EmailContent.Account.exists(context, account.id));
        assertEquals(0, EmailContent.countRows(context, Mailbox.CONTENT_URI, "accountKey=" + account.id, null));
    }

    @Test
    public void feedbackAndInviteBuildMail() throws Exception {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Intent mail = started(RuntimeEnvironment.getApplication(), "ixrotix.intent.action.SEND");
        assertTrue(mail.getBooleanExtra("ixrotix.intent.extra.FEEDBACK", false));
        assertTrue(feedback.isFinishing());

        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        Intent pick = startedForResult(invite, "ixrotix.intent.action.PICK_INVITE_MULTIPLE");
        java.util.ArrayList<String> emails = new java.util.ArrayList<String>();
        emails.add("ann@example.test");
        emails.add("bob@example.test");
        shadowOf(invite).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ixrotix.intent.extra_EMAILS", emails));
        mail = started(invite, "ixrotix.intent.action.SEND");
        assertEquals("ann@example.test,bob@example.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
