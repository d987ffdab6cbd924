/*
 * Looks up the device accounts of one fixed account type through the platform AccountManager.
 */
package ixrotix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountLister {
    public static Account[] getExchangeAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType("com.ixrotix.app.exchange");
    }
}
