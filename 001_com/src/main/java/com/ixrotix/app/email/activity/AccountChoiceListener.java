/*
 * Applies a choice from a filter dialog to the message list. When the picked index differs from
 * the current filter type, it stores that index as the new type and shows the matching name in the
 * status and sort labels, or hides both labels for index 0. It then releases the old cursor,
 * empties the adapter, cancels any running query task and starts a new MessageListQueryTask, so
 * only the newest query fills the list.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;

import com.ixrotix.app.email.ActivityUtils;

class AccountChoiceListener implements DialogInterface.OnClickListener {


			/**
			 * Labels indexed by dialog position; the same position is stored as the filter type.
			 */
			final String[] names;
			final MessageListFragment fragment;

			AccountChoiceListener(MessageListFragment messageListFragment, String[] arrayString) {
				super();
				this.fragment = messageListFragment;
				this.names = arrayString;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking the current filter again skips the requery, but the dialog is still
				// dismissed below.
				if (which != fragment.searchCriteria.getFilterType()) {
					fragment.searchCriteria.setFilterType(which);
					if (which != 0) {
						if (fragment.statusView != null) {
							fragment.statusView.setText(names[which]);
							fragment.statusView.setVisibility(View.VISIBLE);
						}
						fragment.sortLabel.setText(names[which]);
						fragment.sortLabel.setVisibility(View.VISIBLE);
					} else {
						if (fragment.statusView != null) {
							fragment.statusView.setVisibility(View.GONE);
						}
						fragment.sortLabel.setVisibility(View.GONE);
					}
					Cursor cursor = fragment.listAdapter.getCursor();
					if (cursor != null) {
						fragment.getActivity().stopManagingCursor(cursor);
					}
					fragment.listAdapter.changeCursor(null);
					ActivityUtils.cancelTask(fragment.messageListTask);
					fragment.messageListTask = new MessageListQueryTask(this.fragment, fragment.mailboxId, fragment.accountId);
					fragment.messageListTask.execute(new Void[0]);
				}

				dialog.dismiss();
			}
		}
