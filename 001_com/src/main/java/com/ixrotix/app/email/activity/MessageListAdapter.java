package com.ixrotix.app.email.activity;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.ixrotix.app.email.LayoutIds;
import com.ixrotix.app.email.mail.MailAddress;

/**
 * Rows of MessageListFragment: messages (MESSAGE_PROJECTION or SEARCH_PROJECTION) or, in mode
 * 3, conversations (CONVERSATION_PROJECTION). Checking a row adds its id to the selection.
 */
class MessageListAdapter extends CursorAdapter {
    final MessageListFragment fragment;

    MessageListAdapter(MessageListFragment fragment, Context context) {
        super(context, null, true);
        this.fragment = fragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutIds.message_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MessageListItem item = (MessageListItem) view;
        boolean conversations = fragment.listMode == 3;
        long id = cursor.getLong(0);
        String from;
        String subject;
        String snippet;
        long time;
        if (conversations) {
            int count = cursor.getInt(10);
            int unread = cursor.getInt(12);
            int favorites = cursor.getInt(6);
            item.threadId = id;
            item.threadCount = count;
            item.messageId = cursor.getLong(13);
            item.mailboxId = cursor.getLong(11);
            item.unreadCount = unread;
            item.read = unread == 0;
            item.starred = favorites > 0;
            item.e = unread == count;
            item.g = favorites == count;
            subject = cursor.getString(1);
            snippet = cursor.getString(2);
            from = cursor.getString(4) != null ? cursor.getString(4) : MailAddress.toFriendlyList(MailAddress.parse(cursor.getString(3)));
            time = cursor.getLong(5);
        } else {
            item.threadId = -1;
            item.threadCount = 0;
            item.messageId = id;
            item.mailboxId = cursor.getLong(1);
            item.accountId = cursor.getLong(2);
            item.read = cursor.getInt(6) != 0;
            item.starred = cursor.getInt(7) != 0;
            item.unreadCount = item.read ? 0 : 1;
            item.e = !item.read;
            item.g = item.starred;
            from = cursor.getString(3);
            subject = cursor.getString(4);
            snippet = cursor.getString(10);
            time = cursor.getLong(5);
        }
        item.a = item.messageId;
        item.b = item.mailboxId;
        item.k = item.threadId;
        item.d = item.read;
        item.f = item.starred;
        item.subject = subject;
        item.sender = from;
        item.checked = fragment.getSelectedIds().contains(id);
        item.setSelectionListener(this, fragment.getSelectedIds().size() > 0);
        if (item.subjectView != null) {
            item.subjectView.setText(subject);
            item.subjectView.setTypeface(null, item.read ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
        }
        if (item.snippetView != null) {
            item.snippetView.setText(snippet);
            item.snippetView.setVisibility(fragment.textPreviewLines == 0 ? View.GONE : View.VISIBLE);
        }
        if (item.senderView != null) {
            item.senderView.setText(from);
        }
        if (item.dateView != null) {
            item.dateView.setText(DateUtils.getRelativeTimeSpanString(context, time));
        }
        if (item.countView != null) {
            item.countView.setText(item.isThread() ? Integer.toString(item.threadCount) : "");
        }
        if (item.starView != null) {
            item.starView.setVisibility(item.starred ? View.VISIBLE : View.INVISIBLE);
        }
        if (item.threadIndicator != null) {
            item.threadIndicator.setVisibility(item.isThread() ? View.VISIBLE : View.GONE);
        }
        if (item.checkboxView != null) {
            item.checkboxView.setSelected(item.checked);
        }
    }

    /** The checkbox of a row was touched. */
    void setItemChecked(MessageListItem item, boolean checked) {
        long id = fragment.listMode == 3 ? item.threadId : item.messageId;
        if (checked) {
            fragment.getSelectedIds().add(id);
        } else {
            fragment.getSelectedIds().remove(id);
        }
        item.checked = checked;
        if (item.checkboxView != null) {
            item.checkboxView.setSelected(checked);
        }
        fragment.showBulkActionBar(!fragment.getSelectedIds().isEmpty());
    }
}
