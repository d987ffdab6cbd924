/*
 * Selection action for the flagged state. A row counts as set when cursor column 7 is non-zero,
 * isChanged is true when that differs from the wanted flag, and setAll passes the ids to
 * setFavoriteFlags.
 */
package com.ixrotix.app.email.activity;

import android.database.Cursor;

import java.util.Set;

class FlaggedSelection implements SelectionAction {
		final MessageListFragment fragment;


		FlaggedSelection(MessageListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean isSet(long messageId, Cursor cursor) {
			return cursor.getInt(7) != 0;
		}

		@Override
		public boolean isChanged(long messageId, Cursor cursor, boolean flag) {
			return isSet(messageId, cursor) != flag;
		}

		@Override
		public void setAll(Set<Long> messageIds, boolean flag) {
			MessageListFragment.setFavoriteFlags(fragment, messageIds, flag);
		}
	}
