package com.ixrotix.app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrotix.app.email.provider.EmailContent;

import ixrotix.data.StatusTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.exchange.EasServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {

    private static int countContacts(ContentResolver resolver) {
        Cursor c = resolver.query(ContactsListActivity.CONTACTS_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void contactsAreListedSearchedAndDeleted() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactsTestSupport.addContact(resolver, "Bob Jones", "5551234", 3);
        ContactsTestSupport.addContact(resolver, "Alice Smith", null, 0);
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class,
                new Intent("etp.com.android.contacts.action.LIST_DEFAULT")).setup().get();
        final ListView list = activity.getListView();
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());
        ContactListItemView first = (ContactListItemView) list.getAdapter().getView(0, null, list);
        assertEquals("Alice Smith", first.getNameView().getText().toString());

        ((EditText) activity.findViewById(ViewIds.searchText)).setText("jon");
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(activity.searchMode);
        assertEquals(1, list.getAdapter().getCount());
        ContactListItemView bob = (ContactListItemView) list.getAdapter().getView(0, null, list);
        assertEquals("Bob Jones", bob.getNameView().getText().toString());

        // the row's menu: delete, confirmed
        list.layout(0, 0, 480, 800);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContactsTestSupport.waitFor(() -> countContacts(resolver) == 1);
        assertEquals(1, countContacts(resolver));
        ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theSearchAlsoFindsDirectoryContactsOnTheExchangeServer() throws Exception {
        com.ixrotix.service.Workspace.activate();
        EasServer server = new EasServer("kim@corp.example", "secret");
        server.addGalEntry("Gail Young", "Gail", "Young", "gail@corp.example", "5550100", null, "Acme", "Buyer");
        server.addGalEntry("Hank Gale", "Hank", "Gale", "hank@corp.example", null, null, null, null);
        server.addGalEntry("Ida Moss", "Ida", "Moss", "ida@corp.example", null, null, null, null);
        try {
            EmailContent.HostAuth host = new EmailContent.HostAuth();
            host.protocol = EmailContent.HostAuth.SCHEME_EAS;
            host.address = "127.0.0.1";
            host.port = server.start(0);
            host.login = "kim@corp.example";
            host.password = "secret";
            EmailContent.Account account = new EmailContent.Account();
            account.mDisplayName = "Work";
            account.mEmailAddress = "kim@corp.example";
            account.mHostAuthRecv = host;
            account.save(RuntimeEnvironment.getApplication());
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account("kim@corp.example", "com.ixrotix.app.exchange"));
            ContactsTestSupport.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Gabe Local", null, 0);

            ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
            ListView list = activity.getListView();
            ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
            assertTrue(activity.accountDomainLoaded);
            ((EditText) activity.findViewById(ViewIds.searchText)).setText("ga");
            ContactsTestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
            // the business contact first, then the directory's two matches
            assertEquals(3, list.getAdapter().getCount());
            assertEquals(2, activity.queryHost.totalResults);
            list.layout(0, 0, 480, 800);
            shadowOf(list).populateItems();
            ContactListItemView gail = (ContactListItemView) list.getChildAt(1);
            assertEquals("Gail Young", gail.getNameView().getText().toString());
            assertEquals("gail@corp.example", gail.getDetailView().getText().toString());

            shadowOf(list).performItemClick(1);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(GalViewContactActivity.class.getName(), view.getComponent().getClassName());
            GalContact contact = (GalContact) view.getSerializableExtra("ContactInfo");
            assertEquals("5550100", contact.workPhone);
            assertEquals("Buyer, Acme", contact.subtitle);
        } finally {
            server.stop();
        }
    }

    @Test
    public void unavailableProviderShowsStatusUntilActivated() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues status = new ContentValues();
        status.put("status", 2);
        resolver.update(StatusTable.CONTENT_URI, status, null, null);
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        View panel = activity.findViewById(ViewIds.providerStatus);
        assertEquals(View.VISIBLE, panel.getVisibility());

        activity.findViewById(ViewIds.activateButton).performClick();
        ContactsTestSupport.waitFor(() -> panel.getVisibility() == View.GONE);
        assertEquals(View.GONE, panel.getVisibility());

        activity.findViewById(ViewIds.manageAppsButton).performClick();
        assertEquals("android.settings.MANAGE_APPLICATIONS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
