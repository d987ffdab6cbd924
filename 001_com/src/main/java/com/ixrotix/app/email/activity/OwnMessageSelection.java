/*
 * Selection action whose state is true when cursor columns 6 and 10 hold equal ints. isChanged
 * compares that state with the wanted flag, and setAll passes the ids to setFavoriteFlagsBulk.
 */
package com.ixrotix.app.email.activity;

import android.database.Cursor;

import java.util.Set;

class OwnMessageSelection implements SelectionAction {
		final MessageListFragment fragment;


		OwnMessageSelection(MessageListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean isSet(long messageId, Cursor cursor) {
			return (cursor.getInt(6) == cursor.getInt(10)) ? true : false;
		}

		@Override
		public boolean isChanged(long messageId, Cursor cursor, boolean flag) {
			return isSet(messageId, cursor) != flag;
		}

		@Override
		public void setAll(Set<Long> messageIds, boolean flag) {
			MessageListFragment.setFavoriteFlagsBulk(fragment, messageIds, flag);
		}
	}
