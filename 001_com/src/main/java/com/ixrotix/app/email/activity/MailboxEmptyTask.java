/*
 * Deletes every message whose mailboxKey matches one mailbox, on a background thread. A modal
 * progress dialog is shown from before the delete starts until the result returns to the UI
 * thread. The fragment starts this task from the context menu's empty item. On completion it sets
 * the outbox count to 0 and redraws the list.
 */
package com.ixrotix.app.email.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixrotix.app.email.StringIds;
import com.ixrotix.app.email.provider.Message2;

/* package */ class MailboxEmptyTask extends AsyncTask<Void, Void, Integer> {
    final MailboxListFragment fragment;
    private long mailboxId;
    private ProgressDialog progressDialog;

    public MailboxEmptyTask(MailboxListFragment fragment, long mailboxId) {

        this.fragment = fragment;
        this.mailboxId = mailboxId;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and cannot be cancelled, so the user stays on it until
        // onMessagesDeleted dismisses it.
        progressDialog = ProgressDialog.show(fragment.mailboxList, "",
                fragment.getResources().getText(StringIds.emptyingMailbox), true, false);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String where = "mailboxKey=?";
        return fragment.getActivity().getContentResolver().delete(Message2.CONTENT_URI,
                where, new String[] { Long.toString(mailboxId)});
    }

    @Override
    protected void onPostExecute(Integer deleteCount) {
        onMessagesDeleted(deleteCount);
    }

    protected void onMessagesDeleted(Integer deleteCount) {
        if (!fragment.isAdded()) {
            return;
        }

        //reset the outbox message counter
        fragment.mailboxList.outboxCount = 0;
        fragment.adapter.notifyDataSetChanged();
        progressDialog.dismiss();
    }
}
