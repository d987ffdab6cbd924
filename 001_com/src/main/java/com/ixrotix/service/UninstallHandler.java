/*
 * Acts on uninstall results posted to the uninstall activity. What 1 is only logged. What 0 is
 * logged and closes the activity. What 2 removes every Exchange account and then moves on to the
 * other apps.
 */
package com.ixrotix.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Message;

import ixrotix.util.AccountLister;
import ixrotix.util.EtpLog;

class UninstallHandler extends Handler {
    final EtpAppsManager.UninstallAppsActivity uninstallActivity;

    UninstallHandler (EtpAppsManager.UninstallAppsActivity activity){
        uninstallActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                EtpLog.info("EtpAppsManager", "uninstall complete");
                break;
            case 0:
                EtpLog.info("EtpAppsManager", "uninstall failed");
                uninstallActivity.finish();
                break;
            case 2:
                EtpLog.info("EtpAppsManager", "uninstall divide");
                // Removal is asynchronous. AccountRemovalCallback calls uninstallOtherApps after
                // the last removal, and with no accounts the call happens at once.
                Account[] accounts = AccountLister.getExchangeAccounts(uninstallActivity);
                if (accounts.length > 0){
                    for (int i = 0; i < accounts.length; i++) {
                        AccountManager accountManager = AccountManager.get(uninstallActivity);
                        // Every callback compares the shared counter with the full array length,
                        // so 3 accounts start uninstallOtherApps once the counter reaches 3.
                        accountManager.removeAccount(accounts[i], new AccountRemovalCallback(this,
                                accounts), null);
                    }
                }
                else uninstallActivity.uninstallOtherApps(uninstallActivity);
                break;
            default:
                break;
        }
    }
}
