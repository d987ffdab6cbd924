package com.ixrotix.app.email.activity.setup;

import android.os.AsyncTask;

import com.ixrotix.app.email.EmailInitializer;
import com.ixrotix.app.email.SecurityPolicy;
import com.ixrotix.app.email.provider.EmailContent;

/** Hands the policy to the device administrator, releases the held accounts and syncs the account. */
class ApplyPolicyTask extends AsyncTask<Void, Void, Void> {
    final AccountSecurity activity;
    final SecurityPolicy policy;
    final EmailContent.Account account;

    ApplyPolicyTask(AccountSecurity activity, SecurityPolicy policy, EmailContent.Account account) {
        this.activity = activity;
        this.policy = policy;
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... params) {
        policy.setActivePolicies();
        policy.clearHoldFlags();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        EmailInitializer.getInstance(activity).startAccountSync(account.id, null);
    }
}
