package com.ixrotix.app.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixrotix.app.email.EmailInitializer;
import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Message2;

import ixrotix.app.Activity;

/**
 * The accounts: the combined inbox first, then each account. A tap opens the folders of the
 * account (or the combined inbox); the context menu deletes an account after a confirmation.
 */
public class AccountFolderList extends Activity implements AdapterView.OnItemClickListener {
    static final int DIALOG_REMOVE_ACCOUNT = 1;
    static final int MENU_DELETE = 1;

    ListView listView;
    ProgressBar progressIcon;
    CursorAdapter listAdapter;
    EmailInitializer controller;
    EmailContent.Account selectedAccount;
    DeleteAccountTask deleteTask;
    LoadAccountFoldersTask loadTask;
    AccountFolderListHandler handler;

    public static void launch(android.app.Activity from) {
        Intent i = new Intent(from, AccountFolderList.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = EmailInitializer.getInstance(this);
        handler = new AccountFolderListHandler(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progressIcon = new ProgressBar(this);
        progressIcon.setVisibility(View.GONE);
        root.addView(progressIcon);
        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        root.addView(listView);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadAccounts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.ixrotix.app.email.ActivityUtils.cancelTask(loadTask);
        if (listAdapter != null) {
            listAdapter.changeCursor(null);
        }
    }

    void reloadAccounts() {
        com.ixrotix.app.email.ActivityUtils.cancelTask(loadTask);
        loadTask = (LoadAccountFoldersTask) new LoadAccountFoldersTask(this).execute();
    }

    /** The combined inbox (-2) with the unread count of all inboxes. */
    Cursor getSummaryCursor() {
        MatrixCursor summary = new MatrixCursor(EmailContent.Account.CONTENT_PROJECTION);
        int unread = EmailContent.countRows(this, Message2.CONTENT_URI,
                com.ixrotix.app.email.ActivityUtils.buildMailboxSelection(getContentResolver(), -2) + " AND flagRead=0", null);
        Object[] row = new Object[EmailContent.Account.CONTENT_PROJECTION.length];
        row[0] = -2L;
        row[1] = getString(StringIds.account_folder_list_combined_inbox);
        row[2] = Integer.toString(unread);
        summary.addRow(row);
        return summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (id < 0) {
            MessageListFragment.openAccount(this, id);
        } else {
            MailboxList.start(this, id);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).id >= 0) {
            menu.add(0, MENU_DELETE, 0, StringIds.account_folder_list_delete_action);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DELETE) {
            selectedAccount = EmailContent.Account.restoreAccountWithId(this,
                    ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id);
            if (selectedAccount != null) {
                showDialog(DIALOG_REMOVE_ACCOUNT);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_REMOVE_ACCOUNT) {
            if (selectedAccount == null) {
                return null;
            }
            return new AlertDialog.Builder(this)
                    .setMessage(getString(StringIds.account_folder_list_delete_confirm, selectedAccount.getDisplayName()))
                    .setPositiveButton(StringIds.dialog_positive_label, new DeleteAccountListener(this))
                    .setNegativeButton(StringIds.dialog_negative_label, null).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_REMOVE_ACCOUNT && selectedAccount != null) {
            ((AlertDialog) dialog).setMessage(getString(StringIds.account_folder_list_delete_confirm, selectedAccount.getDisplayName()));
        }
    }
}
