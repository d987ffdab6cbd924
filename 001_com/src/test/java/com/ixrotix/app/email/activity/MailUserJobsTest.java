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
    private EmailContent.Account account;

    @Before
    public void setUp() throws Exception {
        com.ixrotix.service.Workspace.activate();
        server = new EasServer(USER, "secret");
        int port = server.start(0);
        Intent settings = new Intent().putExtra("email", USER).putExtra("password", "secret")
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

    /** Two messages delivered and synced: the folder list, then the inbox. */
    private long syncTwo() throws Exception {
        server.deliver("1", "Ann <ann@example.test>", USER, "Quarterly budget", "Numbers inside");
        server.deliver("1", "Bob <bob@example.test>", USER, "Lunch", "Noon?");
        EmailInitializer controller = EmailInitializer.getInstance(context);
        controller.loadMailboxList(account.id, null);
        waitFor(() -> Mailbox.findMailboxIdForAccount(context, account.id, 0) > 0);
        long inbox = Mailbox.findMailboxIdForAccount(context, account.id, 0);
        controller.startMailboxSync(account.id, inbox, null, true);
        waitFor(() -> message("Quarterly budget") > 0 && message("Lunch") > 0);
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

    @Test
    public void iconOpensTheInboxWithThreadsAndAnOpenedMessageIsRead() throws Exception {
        syncTwo();
        MessageListActivity activity = openFromIcon();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> rows(list) == 2);

        long id = message("Lunch");
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == Message2.restoreMessage(context, id).conversationId) {
                position = i;
            }
        }
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        waitFor(() -> Message2.restoreMessage(context, id).flagRead);
    }
}
