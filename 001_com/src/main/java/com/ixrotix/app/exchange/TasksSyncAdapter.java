package com.ixrotix.app.exchange;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * The sync framework's adapter for the tasks of an Exchange account; each run is handed to
 * TasksSyncAdapterService.performSync.
 */
public class TasksSyncAdapter extends AbstractThreadedSyncAdapter {
    private final Context context;

    public TasksSyncAdapter(Context context) {
        super(context, true);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        TasksSyncAdapterService.performSync(context, account, extras, authority, provider, syncResult);
    }
}
