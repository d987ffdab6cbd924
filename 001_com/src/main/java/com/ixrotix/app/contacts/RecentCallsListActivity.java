package com.ixrotix.app.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ixrotix.data.CallLogProvider;
import ixrotix.util.EtpLog;

/**
 * The business call log (com.android.phone.action.RECENT_CALLS, the call log tab). The options
 * menu filters all, business (calllog_roletype 1) or personal (2) calls and clears the log; a
 * row calls the number back, a long press saves it to the contacts of a device account.
 */
public class RecentCallsListActivity extends ListActivity implements AdapterView.OnItemLongClickListener,
        DialogInterface.OnClickListener {

    private static final int QUERY_TOKEN = 53;
    private static final int MENU_ALL = 1, MENU_BUSINESS = 2, MENU_PERSONAL = 3, MENU_CLEAR = 4;

    /** "all", "business" or "personal". */
    static String currentFilter = "all";

    CallLogAdapter callLogAdapter;
    boolean scrollToTopPending;

    private CallLogQueryHandler queryHandler;
    private AccountSourceAdapter accountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callLogAdapter = new CallLogAdapter(this);
        setListAdapter(callLogAdapter);
        getListView().setOnItemLongClickListener(this);
        queryHandler = new CallLogQueryHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyFilter(currentFilter);
    }

    @Override
    protected void onDestroy() {
        callLogAdapter.changeCursor(null);
        super.onDestroy();
    }

    void queryCallLog(String where) {
        callLogAdapter.setLoading(true);
        queryHandler.cancelOperation(QUERY_TOKEN);
        queryHandler.startQuery(QUERY_TOKEN, null, CallLogProvider.CONTENT_URI, CallLogAdapter.PROJECTION, where, null, "date DESC");
    }

    private void applyFilter(String filter) {
        currentFilter = filter;
        if (filter.equals("business")) {
            queryCallLog("calllog_roletype=1");
        } else if (filter.equals("personal")) {
            queryCallLog("calllog_roletype=2");
        } else {
            queryCallLog(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_ALL, 0, StringIds.filterAll);
        menu.add(0, MENU_BUSINESS, 0, StringIds.filterBusiness);
        menu.add(0, MENU_PERSONAL, 0, StringIds.filterPersonal);
        menu.add(0, MENU_CLEAR, 0, StringIds.clearLog);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ALL:
            case MENU_BUSINESS:
            case MENU_PERSONAL:
                scrollToTopPending = true;
                applyFilter(item.getItemId() == MENU_ALL ? "all" : item.getItemId() == MENU_BUSINESS ? "business" : "personal");
                return true;
            case MENU_CLEAR:
                new AlertDialog.Builder(this)
                        .setTitle(StringIds.clearLog)
                        .setMessage(StringIds.clearLogConfirmation)
                        .setPositiveButton(android.R.string.ok, new ClearLogListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) callLogAdapter.getItem(position);
        NumberActions.useNumber(this, cursor.getString(1));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) callLogAdapter.getItem(position);
        CallLogState.instance.rowId = cursor.getLong(0);
        CallLogState.instance.phoneNumber = cursor.getString(1);
        CallLogState.instance.name = cursor.getString(5);
        accountAdapter = new AccountSourceAdapter(this, this);
        new AlertDialog.Builder(this)
                .setTitle(StringIds.saveToAccount)
                .setAdapter(accountAdapter, this)
                .show();
        return true;
    }

    /** An account was chosen: the number goes to a new contact of that device account. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountEntry entry = (AccountEntry) accountAdapter.getItem(which);
        Account account = AccountManager.get(this).getAccounts()[entry.index];
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, CallLogState.instance.phoneNumber);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, CallLogState.instance.name);
        intent.putExtra(ContactsContract.Intents.Insert.EXTRA_ACCOUNT, account);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            EtpLog.error("RecentCallsList", "No contacts app to save " + CallLogState.instance.phoneNumber);
        }
    }
}
