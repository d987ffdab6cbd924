/*
 * Reads the current account's display name and the total account count off the UI thread. If the
 * account no longer exists it finishes the mailbox list, and otherwise it sets the list's
 * subtitle.
 */
package com.ixrotix.app.email.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.EmailContent.Account;

class MailboxNameLoadTask extends AsyncTask<Void, Void, Object[]> {
    final MailboxList list;

    MailboxNameLoadTask(MailboxList mailboxList) {
        super();
        list = mailboxList;
    }

    @Override
    protected Object[] doInBackground(Void... args) {
        return loadAccountName(args);
    }

    @Override
    protected void onPostExecute(Object[] result) {
        onAccountNameLoaded(result);
    }

    protected Object[] loadAccountName(Void... args) {
        // 读取账号的名称
        Uri uri =
                ContentUris.withAppendedId(Account.CONTENT_URI, list.accountId);
        Cursor cursor =
                list.getContentResolver().query(uri,
                        new String[]{"displayName"}, null, null, null);
        String accountName;
        try {
            // No row for this id leaves the name null, which onAccountNameLoaded treats as a
            // deleted account. The cursor is closed in every case.
            if (cursor.moveToFirst()) {
                accountName = cursor.getString(0);
            } else {
                accountName = null;
            }
        } finally {
            cursor.close();
        }

        // 账户数量的读数
        int count =
                EmailContent.count(list, Account.CONTENT_URI, null, null);

        // Slot 0 is the name and slot 1 the count, autoboxed to Integer.
        return new Object[]{accountName, count};
    }

    protected void onAccountNameLoaded(Object[] params) {
        // 加载结果可以为null
        if (params == null) {
            return;
        }

        String accountName = (String) params[0];
        // 如果一个账户被删除, 就别再留下她了
        if (accountName == null) {
            // Returns RESULT_CANCELED with an empty intent to the caller.
            list.setResult(Activity.RESULT_CANCELED, new Intent());
            list.finish();
            return;
        }

        // The flag passed to setSubtitle is true only with two or more accounts, so a count of 1
        // gives false.
        int count = (Integer) params[1];

        // 更新邮箱的UI
        list.setSubtitle(accountName, count > 1);
    }
}
