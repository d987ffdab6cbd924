package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.exchange.ExchangeUtils;

/** Reads whether the fragment's mailbox is syncing and shows it in the status. */
class StatusLoadTask extends AsyncTask<Void, Void, Boolean> {
    final MessageListFragment fragment;

    StatusLoadTask(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return ExchangeUtils.a(fragment.mailboxId);
    }

    @Override
    protected void onPostExecute(Boolean syncing) {
        if (!isCancelled() && !fragment.isActivityGone()) {
            fragment.statusController.a(syncing);
        }
    }
}
