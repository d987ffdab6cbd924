package com.ixrotix.app.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.ixrotix.app.core.LauncherLoader;
import com.ixrotix.app.email.EmailInitializer;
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

import stubs.exchange.EasServer;

/** Mail as a user runs it, from the launcher's mail icon, against the Exchange stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MailUserJobsTest {
    private static final String USER = "user@example.test";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private EasServer server;
    private Intent settings;
    private EmailContent.Account account;

    @Before
    public void setUp() throws Exception {
        com.ixrotix.service.Workspace.activate();
        server = new EasServer(USER, "secret");
        int port = server.start(0);
        settings = new Intent().putExtra("email", USER).putExtra("password", "secret")
                .putExtra("host", "127.0.0.1:" + port).putExtra("mEtpDefault", true);
        long id = com.ixrotix.app.email.activity.setup.SaveSettingsFromCore.saveAccount(context, settings);
        account = EmailContent.Account.restoreAccountWithId(context, id);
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

    /** Ann's 'Quarterly budget' and Bob's messages delivered and synced: the folder list, then the inbox. */
    private long syncBudgetAnd(String... fromBob) throws Exception {
        server.deliver("1", "Ann <ann@example.test>", USER, "Quarterly budget", "Numbers inside");
        for (String subject : fromBob) {
            server.deliver("1", "Bob <bob@example.test>", USER, subject, "Sure");
        }
        EmailInitializer controller = EmailInitializer.getInstance(context);
        controller.loadMailboxList(account.id, null);
        waitFor(() -> Mailbox.findMailboxIdForAccount(context, account.id, 0) > 0);
        long inbox = Mailbox.findMailboxIdForAccount(context, account.id, 0);
        controller.startMailboxSync(account.id, inbox, null, true);
        waitFor(() -> message("Quarterly budget") > 0
                && java.util.Arrays.stream(fromBob).allMatch(subject -> message(subject) > 0));
        return inbox;
    }

    /** The mail icon: the launcher's intent resolves to the mail start, which opens the inbox list. */
    private MessageListActivity openFromIcon() {
        Intent icon = LauncherLoader.getLauncherIntent("ETPMail");
        assertNotNull(context.getPackageManager().resolveActivity(icon, 0));
        Welcome welcome = Robolectric.buildActivity(Welcome.class, icon).setup().get();
        Intent list = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(MessageListActivity.class, list).setup().get();
    }

    /** The list row showing the item (a conversation in threaded mode, else a message). */
    private static int position(ListView list, long itemId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == itemId) {
                return i;
            }
        }
        throw new AssertionError("no row " + itemId);
    }

    private static void click(ListView list, long itemId) {
        int p = position(list, itemId);
        list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, itemId);
    }

    private static void longClick(ListView list, long itemId) {
        int p = position(list, itemId);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(p - list.getFirstVisiblePosition()), p, itemId);
    }

    /** The next started activity of the class, skipping others. */
    private static Intent started(android.content.ContextWrapper from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** Opens the message from the inbox list: its conversation row, then its page. */
    private MessageViewFragment open(MessageListActivity activity, long id) throws Exception {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        long conversation = Message2.restoreMessage(context, id).conversationId;
        waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemIdAtPosition(i) == conversation) {
                    return true;
                }
            }
            return false;
        });
        click(list, conversation);
        waitFor(() -> activity.getMessageViewFragment() != null && activity.getMessageViewFragment().getCurrentView() != null
                && activity.getMessageViewFragment().getCurrentView().message != null);
        return activity.getMessageViewFragment().getCurrentView();
    }

    /** Builds the composer the intent names, waits for its fields and sends. */
    private void send(Intent compose, String expectedSubject) throws Exception {
        MessageCompose c = Robolectric.buildActivity(MessageCompose.class, compose).setup().get();
        waitFor(() -> expectedSubject.equals(c.subjectView.getText().toString()));
        c.sendButton.performClick();
    }

    @Test
    public void iconOpensTheInboxWithThreadsAndAnOpenedMessageIsRead() throws Exception {
        syncBudgetAnd("Lunch");
        MessageListActivity activity = openFromIcon();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list) == 2);

        long id = message("Lunch");
        open(activity, id);
        waitFor(() -> Message2.restoreMessage(context, id).flagRead);
        assertFalse(Message2.restoreMessage(context, message("Quarterly budget")).flagRead);
    }

    @Test
    public void theIconOpensTheInboxOfAnAccountAddedAfterTheFirstWasRemoved() throws Exception {
        resolver.delete(android.content.ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI, account.id), null, null);
        account = EmailContent.Account.restoreAccountWithId(context,
                com.ixrotix.app.email.activity.setup.SaveSettingsFromCore.saveAccount(context, settings));
        syncBudgetAnd("Lunch");
        MessageListActivity activity = openFromIcon();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list) == 2);
        // an Exchange account's list offers moving
        assertEquals(android.view.View.VISIBLE, activity.findViewById(com.ixrotix.app.email.ViewIds.Z).getVisibility());
    }

    @Test
    public void aFolderPickedFromTheFolderListSpinsAmongTheAccountsOwnFolders() throws Exception {
        syncBudgetAnd("Lunch");
        EmailContent.Account other = new EmailContent.Account();
        other.mDisplayName = "Home";
        other.mEmailAddress = "home@example.test";
        other.save(context);
        Mailbox otherInbox = new Mailbox();
        otherInbox.accountKey = other.id;
        otherInbox.displayName = "Inbox";
        otherInbox.save(context);
        MessageListActivity activity = openFromIcon();
        waitFor(() -> rows((ListView) activity.findViewById(android.R.id.list)) == 2);
        assertTrue(shadowOf(activity).clickMenuItem(com.ixrotix.app.email.ViewIds.aY));
        Intent folders = started(activity, MailboxList.class);
        shadowOf(activity).receiveResult(folders, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SELECTED_ID", Mailbox.findMailboxIdForAccount(context, account.id, 6)));
        waitFor(() -> activity.getActionBar().getNavigationMode() == android.app.ActionBar.NAVIGATION_MODE_LIST);
        // the account's inbox, outbox, drafts, sent and trash, then the entry for all folders
        int own = EmailContent.countRows(context, Mailbox.CONTENT_URI, "accountKey=" + account.id + " AND type in (0,3,4,5,6)", null);
        assertEquals(own + 1, activity.getActionBar().getNavigationItemCount());
    }

    @Test
    public void bulkReadMarksReadAndBulkStarStars() throws Exception {
        ixrotix.data.SettingsStore.put(context, ixrotix.data.SettingsScope.APPLICATION, "com.ixrotix.app.etpsettings.mail.email_thread", "false");
        syncBudgetAnd("Lunch");
        MessageListActivity activity = openFromIcon();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list) == 2);
        long lunch = message("Lunch");
        longClick(list, lunch);
        activity.findViewById(com.ixrotix.app.email.ViewIds.aa).performClick();
        waitFor(() -> Message2.restoreMessage(context, lunch).flagRead);
        assertFalse(Message2.restoreMessage(context, lunch).flagFavorite);

        longClick(list, lunch);
        activity.findViewById(com.ixrotix.app.email.ViewIds.U).performClick();
        waitFor(() -> Message2.restoreMessage(context, lunch).flagFavorite);
        assertFalse(Message2.restoreMessage(context, message("Quarterly budget")).flagRead);
    }

    /** The conversation row's unread count as the list shows it. */
    private static int unreadCount(ListView list, long conversation) {
        return ((Cursor) list.getItemAtPosition(position(list, conversation))).getInt(12);
    }

    private Message2 restore(long id) {
        return Message2.restoreMessage(context, id);
    }

    @Test
    public void threadedBulkReadAndStarActOnTheWholeConversation() throws Exception {
        long inbox = syncBudgetAnd("Lunch", "Re: Lunch");
        long budget = message("Quarterly budget");
        long lunch = message("Lunch");
        long reLunch = message("Re: Lunch");
        long conversation = restore(lunch).conversationId;
        assertEquals(conversation, restore(reLunch).conversationId);
        MessageListActivity activity = openFromIcon();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list) == 2);
        assertEquals(2, unreadCount(list, conversation));

        longClick(list, conversation);
        activity.findViewById(com.ixrotix.app.email.ViewIds.aa).performClick();
        waitFor(() -> restore(lunch).flagRead && restore(reLunch).flagRead);
        assertFalse(restore(budget).flagRead);
        EmailInitializer.getInstance(context).startMailboxSync(account.id, inbox, null, true);
        waitFor(() -> "1".equals(server.find(restore(lunch).syncServerId).get(149))
                && "1".equals(server.find(restore(reLunch).syncServerId).get(149)));
        assertEquals("0", server.find(restore(budget).syncServerId).get(149));

        waitFor(() -> unreadCount(list, conversation) == 0);
        longClick(list, conversation);
        activity.findViewById(com.ixrotix.app.email.ViewIds.aa).performClick();
        waitFor(() -> !restore(lunch).flagRead && !restore(reLunch).flagRead);

        longClick(list, conversation);
        activity.findViewById(com.ixrotix.app.email.ViewIds.U).performClick();
        waitFor(() -> restore(lunch).flagFavorite && restore(reLunch).flagFavorite);
        assertFalse(restore(budget).flagFavorite);
    }

    @Test
    public void aMenuItemPickedWhileTheOpenedMessageLoadsDoesNothing() throws Exception {
        syncBudgetAnd("Lunch");
        MessageListActivity activity = openFromIcon();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list) == 2);
        long budget = message("Quarterly budget");
        click(list, restore(budget).conversationId);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.isMessageViewShown());
        assertFalse(shadowOf(activity).clickMenuItem(com.ixrotix.app.email.ViewIds.menu_mark_unread));
        waitFor(() -> restore(budget).flagRead);
    }

    /** Picks a choice of the list menu's "Show messages" dialog, which offers these four. */
    private static void show(MessageListActivity activity, int choice) {
        assertTrue(shadowOf(activity).clickMenuItem(com.ixrotix.app.email.ViewIds.aR));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[All messages, Unread, Starred, Important]",
                java.util.Arrays.toString(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(choice);
    }

    @Test
    public void showMessagesFiltersTheThreadedListToUnreadOrStarred() throws Exception {
        syncBudgetAnd("Project plan");
        long budget = message("Quarterly budget");
        long budgetRow = restore(budget).conversationId;
        long planRow = restore(message("Project plan")).conversationId;
        MessageListActivity activity = openFromIcon();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list) == 2);
        longClick(list, budgetRow);
        activity.findViewById(com.ixrotix.app.email.ViewIds.aa).performClick();
        waitFor(() -> restore(budget).flagRead);

        show(activity, 1);
        waitFor(() -> rows(list) == 1 && list.getItemIdAtPosition(list.getHeaderViewsCount()) == planRow);
        show(activity, 0);
        waitFor(() -> rows(list) == 2);
        longClick(list, budgetRow);
        activity.findViewById(com.ixrotix.app.email.ViewIds.U).performClick();
        waitFor(() -> restore(budget).flagFavorite);
        show(activity, 2);
        waitFor(() -> rows(list) == 1 && list.getItemIdAtPosition(list.getHeaderViewsCount()) == budgetRow);
        show(activity, 0);
        waitFor(() -> rows(list) == 2);
    }

    @Test
    public void replyAndForwardCarryTheOriginalTextToTheServer() throws Exception {
        syncBudgetAnd("Lunch");
        MessageListActivity activity = openFromIcon();
        open(activity, message("Quarterly budget"));
        // the bar's reply button (the handler behind flag_button) and forward (behind delete_button)
        activity.findViewById(com.ixrotix.app.email.ViewIds.flag_button).performClick();
        Intent reply = started(activity, MessageCompose.class);
        assertEquals(MessageCompose.ACTION_REPLY, reply.getAction());
        send(reply, "Re: Quarterly budget");
        waitFor(() -> server.sentMime.size() == 1);
        assertTrue(server.sentMime.get(0).contains("ann@example.test"));
        assertTrue(server.sentMime.get(0).contains("Numbers inside"));

        activity.findViewById(com.ixrotix.app.email.ViewIds.delete_button).performClick();
        Intent forward = started(activity, MessageCompose.class);
        assertEquals(MessageCompose.ACTION_FORWARD, forward.getAction());
        MessageCompose c = Robolectric.buildActivity(MessageCompose.class, forward).setup().get();
        waitFor(() -> "Fwd: Quarterly budget".equals(c.subjectView.getText().toString()));
        c.toView.setText("carl@example.test");
        c.sendButton.performClick();
        waitFor(() -> server.sentMime.size() == 2);
        assertTrue(server.sentMime.get(1).contains("Numbers inside"));
    }

    @Test
    public void aDraftSavedReopenedEditedAndSentReachesTheServerAndLeavesDrafts() throws Exception {
        syncBudgetAnd("Lunch");
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                new Intent(context, MessageCompose.class).putExtra(MessageCompose.EXTRA_ACCOUNT_ID, account.id)).setup().get();
        compose.toView.setText("Bob <bob@example.test>");
        compose.subjectView.setText("Plan");
        compose.bodyView.setText("First words");
        compose.saveButton.performClick();
        waitFor(() -> message("Plan") > 0);
        long drafts = Mailbox.findMailboxIdForAccount(context, account.id, 3);
        long draft = message("Plan");

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
                MessageListFragment.createIntent(context, account.id, drafts, 3, 0)).setup().get();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        waitFor(() -> rows(rows) == 1);
        click(rows, Message2.restoreMessage(context, draft).conversationId);
        Intent reopen = started(list, MessageCompose.class);
        MessageCompose edit = Robolectric.buildActivity(MessageCompose.class, reopen).setup().get();
        waitFor(() -> "First words".equals(edit.bodyView.getText().toString()));
        edit.bodyView.setText("Second words");
        edit.sendButton.performClick();
        waitFor(() -> server.sentMime.size() == 1);
        assertTrue(server.sentMime.get(0).contains("Second words"));
        waitFor(() -> EmailContent.countRows(context, Message2.CONTENT_URI, "mailboxKey=" + drafts, null) == 0);
    }

    @Test
    public void accountSettingsOpenFromTheLauncherSettingsAndSave() throws Exception {
        com.ixrotix.app.settings.EtpSettingsActivity apps = Robolectric.buildActivity(
                com.ixrotix.app.settings.EtpSettingsActivity$AppSettings.class).setup().get();
        apps.onPreferenceTreeClick(apps.getPreferenceScreen(), apps.findPreference("mail"));
        Intent open = started(apps, com.ixrotix.app.email.activity.setup.AccountSettings.class);
        org.robolectric.android.controller.ActivityController<com.ixrotix.app.email.activity.setup.AccountSettings> settings =
                Robolectric.buildActivity(com.ixrotix.app.email.activity.setup.AccountSettings.class, open).setup();
        // the screen's fields: name, sender name, signature
        android.view.ViewGroup fields = (android.view.ViewGroup) ((android.view.ViewGroup) settings.get().findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) fields.getChildAt(0)).setText("Work mail");
        ((android.widget.EditText) fields.getChildAt(2)).setText("Sent from work");
        settings.pause();
        EmailContent.Account saved = EmailContent.Account.restoreAccountWithId(context, account.id);
        assertEquals("Work mail", saved.mDisplayName);
        assertEquals("Sent from work", saved.mSignature);
    }

    @Test
    public void accountSettingsWithoutAnAccountCloses() {
        assertTrue(Robolectric.buildActivity(com.ixrotix.app.email.activity.setup.AccountSettings.class).setup().get().isFinishing());
    }

    @Test
    public void aGalContactsMailButtonAndAnHtmlMailLinkOpenComposeAddressedToThem() throws Exception {
        com.ixrotix.app.contacts.GalContact contact = new com.ixrotix.app.contacts.GalContact();
        contact.displayName = "Gail Young";
        contact.email = "gail@acme.example";
        com.ixrotix.app.contacts.GalViewContactActivity gal = Robolectric.buildActivity(
                com.ixrotix.app.contacts.GalViewContactActivity.class, new Intent().putExtra("ContactInfo", contact)).setup().get();
        ListView details = (ListView) gal.findViewById(com.ixrotix.app.contacts.ViewIds.detailList);
        details.layout(0, 0, 480, 800);
        shadowOf(details).populateItems();
        shadowOf(details).performItemClick(0);
        Intent mail = shadowOf(gal).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), context.getPackageManager().resolveActivity(mail, 0).activityInfo.name);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class, mail).setup().get();
        assertEquals("gail@acme.example", compose.toView.getText().toString());

        java.io.File page = new java.io.File(context.getCacheDir(), "page.html");
        java.nio.file.Files.write(page.toPath(), "<a href=\"mailto:hr@acme.example\">HR</a>".getBytes("UTF-8"));
        ixrotix.app.FileViewer.openFile(context, new ixrotix.app.ViewableFile(android.net.Uri.fromFile(page), "page.html",
                page.length(), "text/html"), new ixrotix.app.FileViewerHandler());
        com.ixrotix.app.htmlviewer.HtmlViewerActivity viewer = Robolectric.buildActivity(
                com.ixrotix.app.htmlviewer.HtmlViewerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        android.webkit.WebView web = viewer.findViewById(com.ixrotix.app.launcher.ViewIds.htmlWebView);
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                android.webkit.WebView.HitTestResult.EMAIL_TYPE, "hr@acme.example"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:hr@acme.example?subject=Hello");
        mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageCompose.class.getName(), context.getPackageManager().resolveActivity(mail, 0).activityInfo.name);
        compose = Robolectric.buildActivity(MessageCompose.class, mail).setup().get();
        assertEquals("hr@acme.example", compose.toView.getText().toString());
        assertEquals("Hello", compose.subjectView.getText().toString());
    }

    @Test
    public void theMenusShowTheirItemsAndEachActs() throws Exception {
        syncBudgetAnd("Lunch");
        MessageListActivity activity = openFromIcon();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list) == 2);
        android.view.Menu options = shadowOf(activity).getOptionsMenu();
        assertEquals("Compose", options.findItem(com.ixrotix.app.email.ViewIds.al).getTitle().toString());
        assertTrue(shadowOf(activity).clickMenuItem(com.ixrotix.app.email.ViewIds.al));
        started(activity, MessageCompose.class);

        // a row's context menu: delete
        long lunch = message("Lunch");
        int p = position(list, Message2.restoreMessage(context, lunch).conversationId);
        android.widget.AdapterView.AdapterContextMenuInfo row = new android.widget.AdapterView.AdapterContextMenuInfo(
                list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
        com.android.internal.view.menu.ContextMenuBuilder rowMenu = new com.android.internal.view.menu.ContextMenuBuilder(activity);
        rowMenu.setCurrentMenuInfo(row);
        shadowOf(list).getOnCreateContextMenuListener().onCreateContextMenu(rowMenu, list, row);
        assertEquals("Delete", rowMenu.findItem(com.ixrotix.app.email.ViewIds.av).getTitle().toString());
        activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, rowMenu.findItem(com.ixrotix.app.email.ViewIds.av));
        waitFor(() -> Message2.restoreMessage(context, lunch).mailboxKey == Mailbox.findMailboxIdForAccount(context, account.id, 6));
        waitFor(() -> rows(list) == 1);

        // the message view's menu: mark unread
        long budget = message("Quarterly budget");
        // a row's context menu: mark read, then add star
        p = position(list, Message2.restoreMessage(context, budget).conversationId);
        row = new android.widget.AdapterView.AdapterContextMenuInfo(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
        rowMenu = new com.android.internal.view.menu.ContextMenuBuilder(activity);
        rowMenu.setCurrentMenuInfo(row);
        shadowOf(list).getOnCreateContextMenuListener().onCreateContextMenu(rowMenu, list, row);
        activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, rowMenu.findItem(com.ixrotix.app.email.ViewIds.by));
        waitFor(() -> Message2.restoreMessage(context, budget).flagRead);
        assertFalse(Message2.restoreMessage(context, budget).flagFavorite);
        activity.onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, rowMenu.findItem(com.ixrotix.app.email.ViewIds.aT));
        waitFor(() -> Message2.restoreMessage(context, budget).flagFavorite);
        open(activity, budget);
        waitFor(() -> Message2.restoreMessage(context, budget).flagRead);
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).clickMenuItem(com.ixrotix.app.email.ViewIds.menu_mark_unread));
        waitFor(() -> !Message2.restoreMessage(context, budget).flagRead);

        // the folder list's menu: compose; a folder's context menu: open
        MailboxList folders = Robolectric.buildActivity(MailboxList.class, new Intent(context, MailboxList.class)
                .putExtra("com.ixrotix.app.email.activity._ACCOUNT_ID", account.id)).setup().get();
        assertTrue(shadowOf(folders).clickMenuItem(com.ixrotix.app.email.ViewIds.compose));
        started(folders, MessageCompose.class);
    }

    /** The system search answers the search key with ACTION_SEARCH, the query and the list's app data. */
    private int searchRows(long inbox, String query) throws Exception {
        android.os.Bundle appData = new android.os.Bundle();
        appData.putLong("com.ixrotix.app.email.activity._ACCOUNT_ID", account.id);
        appData.putLong("com.ixrotix.app.email.activity.MAILBOX_ID", inbox);
        appData.putInt("com.ixrotix.app.email.activity.MAILBOX_TYPE", 0);
        appData.putBoolean("com.ixrotix.app.email.activity.SEARCH_LOCAL", true);
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(context.getPackageName())
                .putExtra(android.app.SearchManager.QUERY, query).putExtra(android.app.SearchManager.APP_DATA, appData);
        android.content.pm.ResolveInfo target = context.getPackageManager().resolveActivity(search, 0);
        assertEquals(MessageListActivity.class.getName(), target.activityInfo.name);
        MessageListActivity results = Robolectric.buildActivity(MessageListActivity.class, search).setup().get();
        ListView list = (ListView) results.findViewById(android.R.id.list);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows(list);
    }

    @Test
    public void searchFindsBudgetAndNotZzz() throws Exception {
        long inbox = syncBudgetAnd("Lunch");
        MessageListActivity activity = openFromIcon();
        android.content.pm.ActivityInfo info = context.getPackageManager().getActivityInfo(activity.getComponentName(),
                android.content.pm.PackageManager.GET_META_DATA);
        assertTrue(info.metaData.getInt("android.app.searchable") != 0);
        assertTrue(activity.onSearchRequested());
        assertEquals(1, searchRows(inbox, "budget"));
        assertEquals(0, searchRows(inbox, "zzz"));
    }
}
