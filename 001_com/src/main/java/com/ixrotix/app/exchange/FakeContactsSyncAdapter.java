package com.ixrotix.app.exchange;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * The sync framework's contacts adapter of an Exchange account. It claims the contacts
 * authority for the account and syncs nothing itself: the account's contacts folder syncs with
 * its other folders (ContactsCollectionAdapter).
 */
public class FakeContactsSyncAdapter extends AbstractThreadedSyncAdapter {
    public FakeContactsSyncAdapter(Context context) {
        super(context, true);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        SyncManager.log("Contacts sync skipped for " + account.name);
    }
}
