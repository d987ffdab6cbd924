package com.ixrotix.app.email.activity.setup;

import android.os.AsyncTask;

import com.ixrotix.app.email.SecurityPolicy;
import com.ixrotix.app.email.provider.EmailContent;

/**
 * Loads the account of AccountSecurity and decides: a device that meets the policy gets it
 * applied; otherwise the forced screen-lock change, the notification, the confirmation dialog or
 * the device administrator prompt follow, as the intent asked.
 */
class ActivationActivity2 extends AsyncTask<Void, Void, EmailContent.Account> {
    final AccountSecurity activity;
    final long accountId;
    final boolean forceChange;
    final boolean showNotification;
    final boolean showDialog;
    final boolean showActivity;

    ActivationActivity2(AccountSecurity activity, long accountId, boolean forceChange, boolean showNotification,
            boolean showDialog, boolean showActivity) {
        this.activity = activity;
        this.accountId = accountId;
        this.forceChange = forceChange;
        this.showNotification = showNotification;
        this.showDialog = showDialog;
        this.showActivity = showActivity;
    }

    @Override
    protected EmailContent.Account doInBackground(Void... params) {
        return EmailContent.Account.restoreAccountWithId(activity, accountId);
    }

    @Override
    protected void onPostExecute(EmailContent.Account account) {
        if (account == null) {
            activity.finish();
            return;
        }
        activity.account = account;
        SecurityPolicy policy = SecurityPolicy.getInstance(activity);
        if (policy.isActive(account)) {
            activity.applyPolicy(account, policy);
        } else if (forceChange) {
            activity.launchScreenLock();
        } else {
            if (showNotification) {
                AccountSecurity.showSecurityNotification(activity, accountId, false);
            }
            if (showDialog) {
                activity.showDialog(1);
            } else if (showActivity) {
                new ConfirmListener(activity).onClick(null, 0);
            } else {
                activity.finish();
            }
        }
    }
}
