/*
 * Selection action for read state. A row is set when cursor column 6 is non-zero and changed when
 * that differs from the wanted flag, and setReadFlags applies the flag to every chosen id.
 */
package com.ixrotix.app.email.activity;

import android.database.Cursor;

import java.util.Set;

class ReadSelection implements SelectionAction {
		final MessageListFragment fragment;

		ReadSelection(MessageListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean isSet(long messageId, Cursor cursor) {
			return cursor.getInt(6) != 0;
		}

		@Override
		public boolean isChanged(long messageId, Cursor cursor, boolean flag) {
			return isSet(messageId, cursor) != flag;
		}

		@Override
		public void setAll(Set<Long> idList, boolean flag) {
			MessageListFragment.setReadFlags(fragment, idList, flag);
		}
	}
