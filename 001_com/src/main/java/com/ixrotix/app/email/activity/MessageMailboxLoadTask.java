package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Message2;

/**
 * Loads the ids of the messages of the viewed message's mailbox, newest first, so the view can
 * step to the next one (messageCursor).
 */
class MessageMailboxLoadTask extends AsyncTask<Void, Void, Cursor> {
    final MessageViewFragment fragment;
    final long mailboxId;

    MessageMailboxLoadTask(MessageViewFragment fragment, long mailboxId) {
        this.fragment = fragment;
        this.mailboxId = mailboxId;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return fragment.context.getContentResolver().query(Message2.CONTENT_URI, EmailContent.ID_PROJECTION,
                ActivityUtils.buildMailboxSelection(fragment.context.getContentResolver(), mailboxId), null, "timeStamp DESC");
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        if (isCancelled() || fragment.getActivity() == null) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        fragment.releaseCursor();
        fragment.messageCursor = cursor;
        cursor.registerContentObserver(fragment.cursorObserver);
        fragment.observerRegistered = true;
        fragment.repositionCursor();
    }
}
