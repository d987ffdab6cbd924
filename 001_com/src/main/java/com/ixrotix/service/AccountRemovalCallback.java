/*
 * Counts finished account removals on the uninstall activity and, once the count reaches the
 * number of accounts being removed, moves on to uninstalling the remaining apps.
 */
package com.ixrotix.service;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

class AccountRemovalCallback implements AccountManagerCallback {
    final UninstallHandler parentHandler;
    final Account[] accounts;

    AccountRemovalCallback(UninstallHandler parentHandler, Account[] accounts){
        this.parentHandler = parentHandler;
        this.accounts = accounts;
    }

    @Override
    public void run(AccountManagerFuture future) {
        // UninstallHandler creates one callback per account, but all of them share this counter on
        // the activity. Whichever removal finishes last triggers the next step.
        parentHandler.uninstallActivity.removedAccounts++;
        if (parentHandler.uninstallActivity.removedAccounts >= accounts.length) {
            parentHandler.uninstallActivity.uninstallOtherApps(parentHandler.uninstallActivity);
        }
    }
}
