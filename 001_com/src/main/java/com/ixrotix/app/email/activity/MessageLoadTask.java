package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.provider.Message2;

/** Loads the message row; cacheUsed tells that the body may still have to come from the server. */
class MessageLoadTask extends AsyncTask<Void, Void, Message2> {
    final MessageViewFragment fragment;
    final long messageId;
    final boolean cacheUsed;

    MessageLoadTask(MessageViewFragment fragment, long messageId, boolean cacheUsed) {
        this.fragment = fragment;
        this.messageId = messageId;
        this.cacheUsed = cacheUsed;
    }

    @Override
    protected Message2 doInBackground(Void... params) {
        return Message2.restoreMessage(fragment.context, messageId);
    }

    @Override
    protected void onPostExecute(Message2 message) {
        fragment.messageLoadTask = null;
        if (isCancelled() || fragment.getActivity() == null) {
            return;
        }
        if (message == null) {
            fragment.goBack();
        } else {
            fragment.onMessageLoaded(message, cacheUsed);
            if (fragment.readOnHold) {
                fragment.markReadIfNeeded();
            }
        }
    }
}
