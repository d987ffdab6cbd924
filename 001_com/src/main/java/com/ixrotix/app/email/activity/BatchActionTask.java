package com.ixrotix.app.email.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.PluralsRes;
import com.ixrotix.app.email.provider.Conversation;

import java.util.HashSet;
import java.util.Set;

/**
 * Moves the selected messages (or the messages of the selected conversations) to a mailbox. A
 * negative target archives: the messages leave the list by being deleted from the mailbox.
 */
class BatchActionTask extends AsyncTask<Void, Void, Integer> {
    final MessageListFragment fragment;
    final Set selected;
    final long mailboxId;
    final boolean isConversation;
    final boolean isDrop;

    BatchActionTask(MessageListFragment fragment, Set selected, long mailboxId, boolean isConversation, boolean isDrop) {
        this.fragment = fragment;
        this.selected = new HashSet(selected);
        this.mailboxId = mailboxId;
        this.isConversation = isConversation;
        this.isDrop = isDrop;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Set<Long> ids = selected;
        if (isConversation) {
            ids = Conversation.getMessageIdSet(fragment.appContext, ActivityUtils.toLongArray(selected));
        }
        long[] messageIds = ActivityUtils.toLongArray(ids);
        if (mailboxId < 0) {
            fragment.emailController.removeMessagesFromMailbox(messageIds, fragment.mailboxId);
        } else {
            fragment.emailController.moveMessages(messageIds, fragment.accountId, mailboxId);
        }
        return messageIds.length;
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (isCancelled() || fragment.isActivityGone()) {
            return;
        }
        fragment.clearSelection();
        fragment.showBulkActionBar(false);
        Toast.makeText(fragment.appContext, fragment.getResources().getQuantityString(PluralsRes.messages_moved, count),
                Toast.LENGTH_SHORT).show();
    }
}
