/*
 * Queries the summary cursor, all accounts and the default account id off the UI thread, then
 * swaps them into the folder list's adapter. The old adapter's cursor is released before the new
 * adapter is built and set.
 */
package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.ixrotix.app.email.provider.EmailContent.Account;

class LoadAccountFoldersTask extends AsyncTask<Void, Void, Object[]> {
    final AccountFolderList folderList;

    LoadAccountFoldersTask(AccountFolderList accountFolderList) {
        super();
        folderList = accountFolderList;
    }

    @Override
    protected Object[] doInBackground(Void... args) {
        return loadAccounts(args);
    }

    @Override
    protected void onPostExecute(Object[] result) {
        onAccountsLoaded(result);
    }

    protected Object[] loadAccounts(Void... args) {
        // Slot 0 holds the summary cursor, slot 1 the accounts cursor and slot 2 the default
        // account id as a Long. onAccountsLoaded casts each slot by these positions.
        Object[] loaderResults = new Object[3];
        loaderResults[0] = folderList.getSummaryCursor();
        loaderResults[1] = folderList.getContentResolver().query(
                Account.CONTENT_URI,
                Account.CONTENT_PROJECTION,
                null, null, null);
        loaderResults[2] = Account.getDefaultAccountId(folderList);
        return loaderResults;
    }

    protected void onAccountsLoaded(Object[] loaderResults) {
        // 如果任务被取消或失败, 不操作游标
        if (isCancelled() || loaderResults == null) {
            return;
        }

        Cursor accountsCursor = (Cursor) loaderResults[1];
        // A closed accounts cursor builds nothing, and the current list stays as it is.
        if (accountsCursor.isClosed()) {
            return;
        }

        ListAdapter listAdapter = folderList.listView.getAdapter();
        // changeCursor(null) closes the cursor the current adapter holds, so it is not leaked when
        // the new adapter takes over.
        if (listAdapter != null && listAdapter instanceof CursorAdapter) {
            ((CursorAdapter) listAdapter).changeCursor(null);
        }

        //创建新的列表适配器
        folderList.listAdapter =
                ConfirmListener.createAdapter((Cursor) loaderResults[0],
                        (Cursor) loaderResults[1], folderList, (Long) loaderResults[2]);

        //设置列表
        folderList.listView.setAdapter(folderList.listAdapter);

    }
}
