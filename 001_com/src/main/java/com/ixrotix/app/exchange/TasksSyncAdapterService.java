/*
 * Hosts a shared tasks sync adapter and the sync work it triggers. performSync marks a database
 * error and stops when the account is disabled. On an upload request with no dirty task rows, it
 * returns early. Otherwise it finds the email account whose address equals the sync account's
 * name, then that account's mailbox of type 67. A sync starts through SyncManager only when that
 * mailbox's sync key is neither null nor "0".
 */
package com.ixrotix.app.exchange;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Mailbox;

import ixrotix.data.AccountStatus;
import ixrotix.data.TaskUris;
import ixrotix.util.EtpLog;

/**
 * Service for the EAS account-based SyncAdapter framework
 */
public class TasksSyncAdapterService extends Service {
	private static TasksSyncAdapter syncAdapter = null;
    private static final Object lock = new Object();
    private static final String[] mailboxProjection = new String[] {
		"_id", "syncKey"
	};

    @Override
    public void onCreate() {
    	super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new TasksSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binds without checking account status; the enabled check is made in performSync instead.
        return syncAdapter.getSyncAdapterBinder();
    }

    static void performSync(Context context, Account account, Bundle extras, String authority,
    		ContentProviderClient provider, SyncResult syncResult) {
    	if (!AccountStatus.isEnabled(context)) {
    		// Marks the result as failed with a database error rather than returning an untouched
    		// result.
    		syncResult.databaseError = true;
    		return;
    	}
    	
        ContentResolver cr = context.getContentResolver();
        log("performSync");
        // Handle uploads
        if (extras.getBoolean("upload")) {
            Cursor c = cr.query(TaskUris.CONTENT_URI, new String[] {"_id"}, "_sync_dirty=1", null, null);
            try {
                // The branch only tests whether any row has _sync_dirty=1; when one does,
                // execution falls through to the account lookup.
                if (c.moveToFirst()) {
	            } else {
	                log("No changes for exchange task " + account.name);
	                return;
	            }
            } finally {
                c.close();
            }
        }
        
        log("accout.name: " + account.name);
        Cursor c = cr.query(EmailContent.Account.CONTENT_URI,
                EmailContent.PROJECTION,
                "emailAddress=?", new String[] {account.name}, null);
        try {
            if (c.moveToFirst()) {
            	// Column 0 of EmailContent.PROJECTION is read as the account id.
            	long accountId = c.getLong(0);
		        Cursor mailboxCursor = cr.query(Mailbox.CONTENT_URI, mailboxProjection,
		            "accountKey=? AND type=67", new String[] {Long.toString(accountId)}, null);
               try {
                   if (mailboxCursor.moveToFirst()) {
            		log("Upload sync requested for " + account.name);
                	String syncKey = mailboxCursor.getString(1);
        			// A null key or "0" is treated as the mailbox's initial state, and no sync is
        			// started.
        			if ((syncKey == null) || syncKey.equals("0")) {
        				log("Can't sync; mailbox in initial state");
        			} else {
            			log("syncKey: " + syncKey);
                		long mailboxId = mailboxCursor.getLong(0);
                		// The id comes from column 0 of mailboxProjection, which is _id.
                		SyncManager.startSync(context, mailboxId, 0);
        			}
                   } else {
	                   log("Task mailbox is empty for " + account.name);
               }
               } finally {
                   mailboxCursor.close();
               }
            }
        } finally {
            c.close();
        }
    }
    
    private static void log(String s) {
        // Output appears only when EasDebug.enabled is set.
        if (EasDebug.enabled) {
            EtpLog.debug("EAS TasksSyncAdapterService", s);
        }
    }
}
