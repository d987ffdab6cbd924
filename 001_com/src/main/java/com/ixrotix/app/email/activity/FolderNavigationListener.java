/*
 * Handles action bar navigation picks for the message list.
 */
package com.ixrotix.app.email.activity;

import android.support.v4.app.ActionBar;

class FolderNavigationListener implements ActionBar.OnNavigationListener {
		final MessageListFragment fragment;


		FolderNavigationListener(MessageListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			// The position just past the last mailbox id reselects the navigation item and opens
			// the mailbox list; lower positions switch to that mailbox.
			if (itemPosition == fragment.mailboxIds.size()) {
				fragment.selectNavigationItem();
				fragment.openMailboxList();
			} else {
				long navigationItemId = (Long) fragment.mailboxIds.get(itemPosition);
				fragment.switchMailbox(navigationItemId);
			}
			return true;
		}
	}
