/*
 * Refresh callback for the message list: a refresh checks the mailbox, and the label shows the
 * fragment's last-sync text.
 */
package com.ixrotix.app.email.activity;

import ixrotix.app.RefreshCallback;

class RefreshAction implements RefreshCallback {
		final MessageListFragment fragment;


		RefreshAction(MessageListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh() {
			fragment.checkMailbox();
		}

		@Override
		public String getLabel() {
			return fragment.getLastSyncText();
		}
	}
