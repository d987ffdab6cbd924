/*
 * Marks a set of messages read or unread in the background, using the same sequence as the
 * favorite task: show a dialog, update, refresh, then clear the selection. Here the progress
 * dialog id depends on both the requested value and the bulk flag, giving four possible dialogs.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.ActivityUtils;

import java.util.Set;

class BulkReadTask extends AsyncTask<Void, Void, Integer> {
	final MessageListFragment fragment;
	private Set<Long> ids;
	private boolean bulk;
	private boolean value;

	public BulkReadTask(MessageListFragment messageListFragment,
			Set<Long> unreadMessageSelection, boolean value, boolean isBulk) {
		this.fragment = messageListFragment;
		ids = unreadMessageSelection;
		bulk = isBulk;
		this.value = value;

	}

	@Override
	protected void onPreExecute() {
		fragment.showBulkActionBar(false);
		// Dialog id by value and bulk: true and single gives 16, true and bulk gives 17, false and
		// single gives 18, false and bulk gives 19.
		if (value) {
			if (bulk) {
				fragment.getActivity().showDialog(17);
			} else {
				fragment.getActivity().showDialog(16);
			}
		} else {
			if (bulk) {
				fragment.getActivity().showDialog(19);
			} else {
				fragment.getActivity().showDialog(18);
			}
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return setReadFlags(params);
	}

	protected Integer setReadFlags(Void... params) {
		long[] messageIds = ActivityUtils.toLongArray(ids);
		// With bulk set, all ids go in one setMessagesRead call; otherwise each id gets its own
		// setMessageRead call.
		if (bulk) {
			fragment.emailController.setMessagesRead(messageIds,
					value);
		} else {
			for (Long messageId : ids) {
				fragment.emailController.setMessageRead(messageId, value);
			}
		}
		return 1;
	}

	@Override
	protected void onPostExecute(Integer result) {

		dismissProgress(result);
	}

	protected void dismissProgress(Integer result) {
		if (fragment.isActivityGone())
			return;
		fragment.statusController.refresh();
		// Mirrors the choice made in onPreExecute, so the dialog that was shown is the one
		// dismissed. Exceptions from dismissing are ignored.
		try {
			if (value) {
				if (bulk) {
					fragment.getActivity().dismissDialog(17);
				} else {
					fragment.getActivity().dismissDialog(16);
				}
			} else {
				if (bulk) {
					fragment.getActivity().dismissDialog(19);
				} else {
					fragment.getActivity().dismissDialog(18);
				}
			}
		} catch (Exception e) {
		}
		fragment.getSelectedIds().clear();
	}
}
