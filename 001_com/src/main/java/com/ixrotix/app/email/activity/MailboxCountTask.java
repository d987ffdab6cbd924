/*
 * Counts the messages in the account's inbox and outbox on a background thread, then on the UI
 * thread stores them in the host MailboxList's inboxCount and outboxCount. The list adapter is
 * refreshed only when one of those counts changed. The fragment's refreshCounts starts this task
 * after MailboxLoadTask has set the inboxId and outboxId it reads. In both the ids and the result
 * array, -1 means the account has no such mailbox.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Message2;

/* package */ class MailboxCountTask extends AsyncTask<Void, Void, int[]> {
    final MailboxListFragment fragment;

    /* package */ MailboxCountTask(MailboxListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected int[] doInBackground(Void... params) {
        return countMessages();
    }

    @Override
    protected void onPostExecute(int[] messages) {
        onCountsLoaded(messages);
    }

    protected int[] countMessages() {
        // Index 0 holds the inbox count and index 1 the outbox count; -1 in either slot tells
        // onCountsLoaded that the mailbox is absent.
        int counts[] = new int[2];
        if (fragment.mailboxList.inboxId != -1) {
            counts [0] = EmailContent.countRows(fragment.mailboxList, Message2.CONTENT_URI,
                        "mailboxKey=?",
                        new String[] {String.valueOf(fragment.mailboxList.inboxId)});
        } else {
            counts[0] = -1;
        }
        if (fragment.mailboxList.outboxId != -1) {
            counts [1] = EmailContent.countRows(fragment.mailboxList, Message2.CONTENT_URI,
                    "mailboxKey=?",
                    new String[] {String.valueOf(fragment.mailboxList.outboxId)});
        } else {
            counts[1] = -1;
        }
        return counts;
    }

    protected void onCountsLoaded(int[] messages) {
        // The fragment may have been detached while the count ran, and its views and adapter must
        // not be touched then; a null result is ignored as well.
        if (!fragment.isAdded() || messages == null) {
            return;
        }

        boolean countUpdated = false;

        if (messages[0] != -1) {
            if (fragment.mailboxList.inboxCount != messages[0]) {
                fragment.mailboxList.inboxCount = messages[0];
                countUpdated = true;
            }
        } else {
            //no inbox: reset the count
            fragment.mailboxList.inboxCount = 0;
        }

        if (messages[1] != -1) {
            if (fragment.mailboxList.outboxCount != messages[1]) {
                fragment.mailboxList.outboxCount = messages[1];
                countUpdated = true;
            }
        } else {
            //no outbox: reset the count
            fragment.mailboxList.outboxCount = 0;
        }

        // Only a changed count triggers a redraw, so unchanged counts on each resume cost no
        // rebind of the rows.
        if (countUpdated) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
