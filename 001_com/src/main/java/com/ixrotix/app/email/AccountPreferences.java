package com.ixrotix.app.email;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The account list of the older mail app, kept in shared preferences: "accountUuids" holds the
 * comma-separated ids, and each account's values sit under "<uuid>.<name>".
 */
public class AccountPreferences {
    static final String PREFS = "AndroidMail.Main";
    static final String KEY_UUIDS = "accountUuids";
    final SharedPreferences prefs;

    private AccountPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AccountPreferences getPreferences(Context context) {
        return new AccountPreferences(context);
    }

    /** The stored accounts, in list order. */
    public Account[] getAccounts() {
        ArrayList<Account> accounts = new ArrayList<Account>();
        String uuids = prefs.getString(KEY_UUIDS, "");
        for (String uuid : uuids.split(",")) {
            if (uuid.length() > 0) {
                accounts.add(new Account(this, uuid));
            }
        }
        return accounts.toArray(new Account[accounts.size()]);
    }
}
