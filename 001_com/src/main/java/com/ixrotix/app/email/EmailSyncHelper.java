package com.ixrotix.app.email;

import android.content.Context;
import android.content.Intent;

import com.ixrotix.app.exchange.SyncManager;

/** Starts the Exchange sync service, which syncs every Exchange account and schedules the next run. */
public final class EmailSyncHelper {
    private EmailSyncHelper() {
    }

    public static void startSyncService(Context context) {
        context.startService(new Intent(context, SyncManager.class));
    }
}
