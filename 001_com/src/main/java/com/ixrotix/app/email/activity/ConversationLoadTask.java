package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.ixrotix.app.email.provider.Conversation;

import android.content.ContentUris;

/**
 * Loads the conversation of mode 4 and shows its subject as the title; conversationLoaded tells
 * the automatic refresh that the list is a conversation.
 */
class ConversationLoadTask extends AsyncTask<Void, Void, String> {
    final MessageListFragment fragment;
    final long mailboxId;
    final long conversationId;

    ConversationLoadTask(MessageListFragment fragment, long mailboxId, long conversationId) {
        this.fragment = fragment;
        this.mailboxId = mailboxId;
        this.conversationId = conversationId;
    }

    @Override
    protected String doInBackground(Void... params) {
        Cursor c = fragment.appContext.getContentResolver().query(
                ContentUris.withAppendedId(Conversation.CONTENT_URI, conversationId),
                new String[]{"subject"}, "mailboxKey=?", new String[]{Long.toString(mailboxId)}, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    protected void onPostExecute(String subject) {
        if (isCancelled() || fragment.isActivityGone()) {
            return;
        }
        fragment.conversationLoaded = subject != null;
        if (subject != null) {
            fragment.hostActivity.setTitleText(subject);
        }
    }
}
