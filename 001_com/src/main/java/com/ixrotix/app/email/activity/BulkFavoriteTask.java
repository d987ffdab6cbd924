/*
 * Sets or clears the favorite flag on a set of message ids off the UI thread. Before the work it
 * hides the bulk action bar and shows a progress dialog chosen by flagValue. Afterwards it
 * refreshes the status, dismisses that dialog and clears the fragment's selection.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

import com.ixrotix.app.email.ActivityUtils;

import java.util.Set;

class BulkFavoriteTask extends AsyncTask<Void, Void, Integer> {
	final MessageListFragment fragment;
	private Set<Long> ids;
	private boolean bulk;
	private boolean flagValue;

	public BulkFavoriteTask(MessageListFragment messageListFragment,
			Set<Long> unreadMessageSelection, boolean flagValue, boolean isBulk) {
		this.fragment = messageListFragment;
		ids = unreadMessageSelection;
		bulk = isBulk;
		this.flagValue = flagValue;

	}

	@Override
	protected void onPreExecute() {
		fragment.showBulkActionBar(false);
		if (flagValue) {
			fragment.getActivity().showDialog(14);
		} else {
			fragment.getActivity().showDialog(15);
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return setFavoriteFlags(params);
	}

	protected Integer setFavoriteFlags(Void... params) {
		long[] myLongs = ActivityUtils.toLongArray(ids);
		if (bulk) {
			fragment.emailController.setMessagesFavorite(myLongs,
					flagValue);
		} else {
			// Otherwise there is one controller call per id. The constant result 1 is ignored by
			// dismissProgress.
			for (Long itemLongSelected : ids) {
				fragment.emailController.setMessageFavorite(itemLongSelected,
						flagValue);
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
		// The dismissed id must match the one shown in onPreExecute. A failure to dismiss is
		// swallowed, so the selection is still cleared.
		try {
			if (flagValue) {
				fragment.getActivity().dismissDialog(14);
			} else {
				fragment.getActivity().dismissDialog(15);
			}
		} catch (Exception e) {
		}
		fragment.getSelectedIds().clear();
	}
}
