package com.ixrotix.app.email.activity.setup;

import com.ixrotix.app.email.EmailInitializer;

/** Starts the sync of the account, whether or not the device administrator was activated. */
class AccountStartThread extends Thread {
    final AccountSecurity activity;
    final long accountId;

    AccountStartThread(AccountSecurity activity, long accountId) {
        this.activity = activity;
        this.accountId = accountId;
    }

    @Override
    public void run() {
        EmailInitializer.getInstance(activity).startAccountSync(accountId, null);
    }
}
