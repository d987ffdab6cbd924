package com.ixrotix.app.email.activity;

import android.database.Cursor;

import java.util.Set;

/**
 * The read action on the selected conversations of the threaded list: a conversation counts as
 * read when its unread count (column 12) is 0.
 */
class MessageFilter implements SelectionAction {
	final MessageListFragment fragment;

	MessageFilter(MessageListFragment messageListFragment) {
		this.fragment = messageListFragment;
	}

	// True when column 12 of the message row is 0
	@Override
	public boolean isSet(long messageId, Cursor messageCursor) {
		return messageCursor.getInt(12) == 0;
	}

	/**
	 * With wantUnread true this matches rows whose column 12 is nonzero; with false, rows where it
	 * is 0.
	 */
	@Override
	public boolean isChanged(long messageId, Cursor messageCursor,
			boolean wantUnread) {
		return isSet(messageId, messageCursor) != wantUnread;
	}

	@Override
	public void setAll(Set<Long> ids, boolean filter) {
		fragment.markSetFlaggedConversation(ids, filter);
	}
}
