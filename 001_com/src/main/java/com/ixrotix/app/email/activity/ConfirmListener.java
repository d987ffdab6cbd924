package com.ixrotix.app.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ixrotix.app.email.StringIds;

/**
 * Builds the list of AccountFolderList: the summary rows (combined views, negative ids) followed
 * by the accounts, the default one marked.
 */
class ConfirmListener {

    private ConfirmListener() {
    }

    static CursorAdapter createAdapter(Cursor summary, Cursor accounts, AccountFolderList folderList, Long defaultAccountId) {
        return new AccountsAdapter(folderList, new MergeCursor(new Cursor[]{summary, accounts}),
                defaultAccountId == null ? -1L : defaultAccountId);
    }

    /** Rows: _id, displayName, emailAddress (summary rows carry the count as their address). */
    static class AccountsAdapter extends CursorAdapter {
        final long defaultAccountId;

        AccountsAdapter(Context context, Cursor cursor, long defaultAccountId) {
            super(context, cursor, true);
            this.defaultAccountId = defaultAccountId;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String name = cursor.getString(1);
            if (cursor.getLong(0) == defaultAccountId) {
                name = context.getString(StringIds.account_default_fmt, name);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(name);
            ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(2));
        }
    }
}
