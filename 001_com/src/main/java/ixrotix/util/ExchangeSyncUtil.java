/*
 * Requests a manual sync of the com.ixrotix.app.exchange account on every sync adapter authority
 * registered for that account type.
 */
package ixrotix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.os.Bundle;

public class ExchangeSyncUtil {
    public static void syncExchangeAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.ixrotix.app.exchange");
        // Nothing is requested unless exactly one such account exists; zero or several accounts
        // skip the sync entirely.
        if (accounts.length == 1) {
            Account account = accounts[0];

            for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
                if (type.accountType.equals("com.ixrotix.app.exchange")) {
                    Bundle params = new Bundle();
                    params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    ContentResolver.requestSync(account, type.authority, params);
                }
            }
        }
    }
}
