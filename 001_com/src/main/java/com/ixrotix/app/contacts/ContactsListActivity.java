package com.ixrotix.app.contacts;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrotix.app.contacts.ui.ListEventCallback;

import ixrotix.data.StatusTable;
import ixrotix.provider.ContactData;
import ixrotix.util.EtpLog;

/**
 * Business contacts list (etp.com.android.contacts.action.LIST_DEFAULT, and ACTION_PICK of a
 * phone number or value). The search field filters the business contacts and searches the
 * Exchange global address list; a contact row opens the contact menu (view, edit, export,
 * delete), a long press calls one of its numbers; a directory row opens GalViewContactActivity.
 * The options menu imports vCard files.
 */
public class ContactsListActivity extends ListActivity implements TextWatcher,
        AdapterView.OnItemLongClickListener {

    static final String[] CONTACTS_PROJECTION = {"_id", "display_name"};

    static final Uri CONTACTS_URI = Uri.parse("content://etp.com.android.contacts/contacts");

    private static final int QUERY_TOKEN = 42;
    private static final int ACCOUNT_QUERY_TOKEN = 43;
    private static final int MENU_IMPORT = 1;

    ContactsAdapter adapter;
    boolean accountDomainLoaded;
    boolean searchMode;
    long excludedContactId = -1;
    Parcelable listState;
    Uri selectedContactUri;
    ContactsQueryHost queryHost;

    private ContactsQueryHandler queryHandler;
    private EditText searchText;
    private boolean pickMode;
    private ListEventCallback listEventCallback;
    private ListHighlightAnimation highlight;
    private final ContentObserver contactsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            startQuery();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.list);
        pickMode = Intent.ACTION_PICK.equals(getIntent().getAction());
        queryHandler = new ContactsQueryHandler(this);
        listEventCallback = new ContactsActivityCallback(this);

        ListView list = getListView();
        highlight = new ListHighlightAnimation(list, 1000);
        adapter = new ContactsAdapter(this);
        setListAdapter(adapter);
        list.setOnItemLongClickListener(this);

        searchText = (EditText) findViewById(ViewIds.searchText);
        searchText.addTextChangedListener(this);

        ContactsButtonListener buttonListener = new ContactsButtonListener(this);
        findViewById(ViewIds.manageAppsButton).setOnClickListener(buttonListener);
        findViewById(ViewIds.activateButton).setOnClickListener(buttonListener);

        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("liststate");
        }
        getContentResolver().registerContentObserver(CONTACTS_URI, true, contactsObserver);
        getContentResolver().registerContentObserver(StatusTable.CONTENT_URI, true, contactsObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startQuery();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("liststate", getListView().onSaveInstanceState());
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(contactsObserver);
        adapter.changeCursor(null);
        super.onDestroy();
    }

    String getQueryText() {
        return searchText.getText().toString().trim();
    }

    /**
     * Shows the provider status panel when the contacts provider is not ready (status other than
     * 0), else starts the list query. With an Exchange account the first query also loads the
     * account's domain.
     */
    void startQuery() {
        Cursor status = getContentResolver().query(StatusTable.CONTENT_URI, new String[] {"status"}, null, null, null);
        int providerStatus = 0;
        if (status != null) {
            if (status.moveToFirst()) {
                providerStatus = status.getInt(0);
            }
            status.close();
        }
        findViewById(ViewIds.providerStatus).setVisibility(providerStatus == 0 ? View.GONE : View.VISIBLE);
        if (providerStatus != 0) {
            adapter.changeCursor(null);
            return;
        }

        queryHandler.cancelOperation(QUERY_TOKEN);
        queryHandler.cancelOperation(ACCOUNT_QUERY_TOKEN);
        boolean hasExchangeAccount = AccountManager.get(this).getAccountsByType("com.ixrotix.app.exchange").length > 0;
        int token = hasExchangeAccount && !accountDomainLoaded ? ACCOUNT_QUERY_TOKEN : QUERY_TOKEN;
        queryHandler.startQuery(token, null, getContactsUri(this, getQueryText()), CONTACTS_PROJECTION,
                "_id != " + excludedContactId + " AND in_visible_group=1", null, getSortOrder(this, CONTACTS_PROJECTION));
    }

    /** Contacts uri for the query text: all contacts, or those whose name matches it. */
    static Uri getContactsUri(ContactsListActivity activity, String query) {
        if (TextUtils.isEmpty(query)) {
            return CONTACTS_URI;
        }
        return CONTACTS_URI.buildUpon().appendPath("filter").appendPath(query).build();
    }

    static String getSortOrder(ContactsListActivity activity, String[] projection) {
        return "display_name COLLATE NOCASE ASC";
    }

    /** Views or edits the selected contact, by StringIds.viewContactsOption/editContactsOption. */
    static void viewOrEditContact(ContactsListActivity activity, int option) {
        String action = option == StringIds.editContactsOption ? Intent.ACTION_EDIT : Intent.ACTION_VIEW;
        try {
            activity.startActivity(new Intent(action, activity.selectedContactUri));
        } catch (ActivityNotFoundException e) {
            EtpLog.error("ContactsListActivity", "No activity found for " + action);
        }
    }

    /** Queries the list cursor at once, on the calling thread. */
    static Cursor queryContacts(ContactsListActivity activity, String[] projection) {
        return activity.getContentResolver().query(getContactsUri(activity, activity.getQueryText()), projection,
                "_id != " + activity.excludedContactId + " AND in_visible_group=1", null, getSortOrder(activity, projection));
    }

    /** Asks for confirmation, then DeleteClickListener deletes the selected contact. */
    void deleteContact() {
        new AlertDialog.Builder(this)
                .setTitle(StringIds.deleteContactOption)
                .setMessage(StringIds.deleteConfirmation)
                .setPositiveButton(android.R.string.ok, new DeleteClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ContactRow row = (ContactRow) v.getTag();
        if (row.gal) {
            Cursor cursor = adapter.getCursor();
            cursor.moveToPosition(position);
            Intent intent = new Intent(this, GalViewContactActivity.class);
            intent.putExtra("ContactInfo", GalContact.fromCursor(cursor));
            startActivity(intent);
            return;
        }
        selectedContactUri = ContentUris.withAppendedId(CONTACTS_URI, row.id);
        if (pickMode) {
            showNumbers(row.id, true);
            return;
        }
        IntegerListAdapter options = new IntegerListAdapter(this, this, android.R.layout.simple_list_item_1,
                LayoutInflater.from(this));
        options.add(StringIds.viewContactsOption);
        options.add(StringIds.editContactsOption);
        options.add(StringIds.exportContactsOption);
        options.add(StringIds.deleteContactOption);
        new AlertDialog.Builder(this)
                .setTitle(row.displayName)
                .setAdapter(options, new ContactsMenuClickListener(this, options))
                .show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ContactRow row = (ContactRow) view.getTag();
        if (row.gal) {
            return false;
        }
        showNumbers(row.id, false);
        return true;
    }

    /** Lets the user pick one of the contact's phone numbers (ContactPickerDialog). */
    private void showNumbers(long contactId, boolean dataOnly) {
        Cursor cursor = getContentResolver().query(ContactData.CONTENT_URI,
                new String[] {"_id", "data1", "account_type", "data2", "data3"},
                "contact_id=? AND mimetype=?",
                new String[] {String.valueOf(contactId), "vnd.ixrotix.cursor.item/phone_v2"}, null);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        new ContactPickerDialog(this, cursor, dataOnly, AccountSelector.selectedAccount).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_IMPORT, 0, StringIds.importVCard);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_IMPORT) {
            startActivity(new Intent(this, ImportVCardActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        searchMode = getQueryText().length() > 0;
        startQuery();
        highlight.startHighlighting();
    }

    /**
     * Rows of the list cursor; in search mode the cursor is the business contacts merged with the
     * directory results of the running search, which start at the merge cursor's index.
     */
    final class ContactsAdapter extends CursorAdapter {

        int headerCount;
        private Cursor headerCursor;

        ContactsAdapter(Context context) {
            super(context, null, 0);
        }

        void setHeaderCursor(Cursor cursor) {
            if (headerCursor != null && headerCursor != cursor) {
                headerCursor.close();
            }
            headerCursor = cursor;
            headerCount = cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public void changeCursor(Cursor cursor) {
            if (cursor != null && searchMode) {
                queryHost = new ContactsQueryHost(ContactsListActivity.this);
                ContactsMergeCursor merged = new ContactsMergeCursor(new Cursor[] {cursor, queryHost.resultCursor});
                merged.setIndex(cursor.getCount());
                super.changeCursor(merged);
                new Thread(new ContactsQueryRunnable(queryHost, getContentResolver(), merged)).start();
            } else {
                super.changeCursor(cursor);
            }
            if (cursor != null && cursor.getCount() == 0 && !searchMode) {
                listEventCallback.onEmpty();
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return new ContactListItemView(context, highlight);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ContactListItemView item = (ContactListItemView) view;
            ContactRow row = new ContactRow();
            row.id = cursor.getLong(0);
            row.displayName = cursor.getString(1);
            row.gal = cursor instanceof ContactsMergeCursor
                    && cursor.getPosition() >= ((ContactsMergeCursor) cursor).getIndex();
            item.setTag(row);
            item.getNameView().setText(row.displayName);
            item.getDetailView().setText(row.gal ? cursor.getString(2) : null);
        }
    }
}
