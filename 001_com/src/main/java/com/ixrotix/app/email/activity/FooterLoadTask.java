package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.provider.Mailbox;

/**
 * Picks the footer of an ordinary mailbox once its type is known: the outbox offers sending
 * (footer 3), other mailboxes checking for mail (footer 1).
 */
class FooterLoadTask extends AsyncTask<Long, Void, Integer> {
    final MessageListFragment fragment;

    FooterLoadTask(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Integer doInBackground(Long... params) {
        Mailbox mailbox = Mailbox.getMailboxById(fragment.appContext, params[0]);
        if (mailbox == null) {
            return 0;
        }
        return mailbox.type == 4 ? 3 : mailbox.type == 3 ? 0 : 1;
    }

    @Override
    protected void onPostExecute(Integer footerMode) {
        if (!isCancelled() && !fragment.isActivityGone()) {
            fragment.showFooter(footerMode);
        }
    }
}
