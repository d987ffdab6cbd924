/*
 * Removes the selected messages from the fragment's current mailbox in the background behind
 * progress dialog 10, then refreshes the status and clears the selection.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.ActivityUtils;

import java.util.HashSet;
import java.util.Set;

class SelectionUpdateTask extends AsyncTask<Void, Void, Integer> {
	final MessageListFragment fragment;
	private Set<Long> ids;
	private boolean perMessage;

	public SelectionUpdateTask(MessageListFragment messageListFragment,
			Set<Long> unreadMessageSelection) {
		this.fragment = messageListFragment;
		// The ids are copied at construction, so later changes to the caller's set do not affect
		// which messages are removed. The per-message choice is also fixed here, from listMode 3.
		ids = new HashSet<Long>(unreadMessageSelection);
		perMessage = fragment.listMode == 3;
	}

	@Override
	protected void onPreExecute() {
		fragment.showBulkActionBar(false);
		fragment.getActivity().showDialog(10);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return applyToMessages(params);
	}

	protected Integer applyToMessages(Void... params) {
		// applied counts only per-message removals: three ids give 3 in per-message mode but 0 for
		// the single bulk call. dismissProgress ignores the count.
		int applied = 0;

		long[] messageIds = ActivityUtils.toLongArray(ids);
		if (perMessage) {
			for (long messageId : ids) {
				fragment.emailController.removeMessageFromMailbox(messageId, fragment.mailboxId);
				applied++;
			}
		} else {
			fragment.emailController.removeMessagesFromMailbox(messageIds, fragment.mailboxId);
		}
		return applied;
	}

	@Override
	protected void onPostExecute(Integer result) {
		dismissProgress(result);
	}

	protected void dismissProgress(Integer result) {
		// Abandon if activity is no longer valid.
		if (fragment.isActivityGone())
			return;
		fragment.statusController.refresh();
		try {
			fragment.getActivity().dismissDialog(10);
		} catch (Exception e) {
		}
		fragment.getSelectedIds().clear();
	}
}
