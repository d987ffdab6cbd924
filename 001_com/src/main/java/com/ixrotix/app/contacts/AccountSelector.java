package com.ixrotix.app.contacts;

import android.content.Context;

/**
 * Remembers the account that the next call from the contacts screens goes out on.
 */
final class AccountSelector {

    static int selectedAccount = -1;

    static void select(Context context, int accountId) {
        selectedAccount = accountId;
    }
}
