package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.Email;
import com.ixrotix.app.email.provider.Mailbox;

/**
 * Syncs the fragment's mailbox when it is shown, unless it was refreshed a moment ago; drafts and
 * the outbox live on the device and are not synced.
 */
class MailboxSyncTask extends AsyncTask<Void, Void, Mailbox> {
    final MessageListFragment fragment;
    final long mailboxId;

    MailboxSyncTask(MessageListFragment fragment, long mailboxId) {
        this.fragment = fragment;
        this.mailboxId = mailboxId;
    }

    @Override
    protected Mailbox doInBackground(Void... params) {
        return mailboxId < 0 ? null : Mailbox.getMailboxById(fragment.appContext, mailboxId);
    }

    @Override
    protected void onPostExecute(Mailbox mailbox) {
        if (isCancelled() || mailbox == null || fragment.isActivityGone()
                || mailbox.type == 3 || mailbox.type == 4 || !Email.c(mailboxId)) {
            return;
        }
        fragment.emailController.startMailboxSync(mailbox.accountKey, mailboxId, fragment.mailboxListener, false);
    }
}
