/*
 * Deletes an account in the background: its mail store, the cached store instance and its provider
 * row, then refreshes the account backup and the policy cache. When it finishes, and unless it was
 * cancelled, the folder list reloads its accounts on the UI thread.
 */
package com.ixrotix.app.email.activity;

import android.content.ContentUris;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixrotix.app.email.AccountBackup;
import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.SecurityPolicy;
import com.ixrotix.app.email.mail.Store;
import com.ixrotix.app.email.provider.EmailContent.Account;

class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
    final AccountFolderList folderList;

    private final long accountId;

    private final String accountUuid;

    @Override
    protected Void doInBackground(Void... params) {
        return deleteAccount(params);
    }

    @Override
    protected void onPostExecute(Void e) {
        onAccountDeleted(e);
    }

    public DeleteAccountTask(AccountFolderList folderList, long accountId, String accountUuid) {
        this.folderList = folderList;
        this.accountId = accountId;
        this.accountUuid = accountUuid;
    }

    protected Void deleteAccount(Void... params) {
        try {
            // A throw at any step skips every later step in this block, including the backup and
            // the policy reset.
            Store.getInstance(accountUuid, folderList.getApplication(), null).delete();
            Store.removeInstance(accountUuid);
            Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
            folderList.getContentResolver().delete(uri, null, null);

            AccountBackup.backupAccounts(folderList);
            SecurityPolicy.getInstance(folderList).resetPolicyCache();
        } catch (Exception e) {
            // 删除时的错误被忽略
        }

        // This call sits outside the try, so it runs whether or not the deletion failed.
        Email.hasAccounts(folderList);
        return null;
    }

    protected void onAccountDeleted(Void e) {
        // A cancelled task leaves the list as it is.
        if (!isCancelled()) {
            folderList.reloadAccounts();
        }
    }
}
