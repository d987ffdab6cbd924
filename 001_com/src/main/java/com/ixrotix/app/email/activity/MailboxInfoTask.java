package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixrotix.app.email.MailboxTypeNames;
import com.ixrotix.app.email.provider.Mailbox;

/**
 * Loads the name and unread count of the fragment's mailbox (ACCOUNT_PROJECTION) and shows them
 * as the list title; a mailbox the app names itself shows that name.
 */
class MailboxInfoTask extends AsyncTask<Void, Void, Object[]> {
    final MessageListFragment fragment;
    final long mailboxId;

    MailboxInfoTask(MessageListFragment fragment, long mailboxId) {
        this.fragment = fragment;
        this.mailboxId = mailboxId;
    }

    @Override
    protected Object[] doInBackground(Void... params) {
        Cursor c = fragment.appContext.getContentResolver().query(Mailbox.CONTENT_URI,
                MessageListFragment.ACCOUNT_PROJECTION, "_id=?", new String[]{Long.toString(mailboxId)}, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            String name = MailboxTypeNames.getInstance(fragment.appContext).getName(c.getInt(2));
            return new Object[]{name != null ? name : c.getString(0), c.getLong(1), c.getInt(3)};
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        if (isCancelled() || result == null || fragment.isActivityGone()) {
            return;
        }
        String name = (String) result[0];
        int unread = (Integer) result[2];
        String title = unread > 0 ? name + " (" + unread + ")" : name;
        if (fragment.mailboxTitleView != null) {
            fragment.mailboxTitleView.setText(title);
        }
        if (fragment.listMode != 5 && fragment.listMode != 6) {
            fragment.hostActivity.setTitleText(title);
        }
    }
}
