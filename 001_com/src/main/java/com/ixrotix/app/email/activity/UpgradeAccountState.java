/*
 * Per-account upgrade record: progress out of max, a failed flag, and an error message that
 * replaces the progress bar.
 */
package com.ixrotix.app.email.activity;

import com.ixrotix.app.email.Account;

class UpgradeAccountState {
    int max;
    int progress;
    Account account;
    String errorMessage;
    boolean failed;

    public UpgradeAccountState(Account acct) {
        account = acct;
        max = 0;
        progress = 0;
        errorMessage = null;
        failed = false;
    }
}
