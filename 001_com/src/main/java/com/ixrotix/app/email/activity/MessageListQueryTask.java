/*
 * Loads the message list cursor for the fragment in the background and installs it on the UI
 * thread. queryMessages builds a selection from the mailbox selection plus conditions chosen by
 * the fragment's listMode and its searchCriteria filter. It then queries messages, conversations
 * or search results. applyCursor updates the search status text, swaps the adapter's cursor,
 * restores scroll, may auto refresh and reports the viewed account to MailService. The task reads
 * and writes fields of the fragment, including searchCriteria and lastListMode.
 */
package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.R;
import com.ixrotix.app.email.provider.Conversation;
import com.ixrotix.app.email.provider.Message2;
import com.ixrotix.app.email.provider.SearchResult;
import com.ixrotix.app.email.service.MailService;

class MessageListQueryTask extends AsyncTask<Void, Void, Cursor> {
	final MessageListFragment fragment;
	private long mailboxId;
	private long accountId;

	public MessageListQueryTask(MessageListFragment messageListFragment,
			long mailboxId, long accountId) {
		this.fragment = messageListFragment;
		this.mailboxId = mailboxId;
		this.accountId = accountId;
	}

	@Override
	protected Cursor doInBackground(Void... params) {
		return queryMessages(params);
	}

	@Override
	protected void onPostExecute(Cursor cursor) {
		applyCursor(cursor);
	}

	protected Cursor queryMessages(Void... params) {
		Cursor cursor = null;
		String baseQuery = ActivityUtils.buildMailboxSelection(
				fragment.contentResolver, mailboxId);

		String extraClause = null;
		// Mode 5 builds a text search clause. sqlEscapeString quotes the term wrapped in %
		// wildcards, so searchFrom abc becomes (displayName like '%abc%') OR (fromList like
		// '%abc%'). With a subject term as well, both are joined by OR in parentheses; with only a
		// subject term, that clause is used alone.
		if (fragment.listMode == 5) {
			if (fragment.searchFrom != null) {
				String fromClause = String.format("(displayName like %1$s) OR (fromList like %1$s)",
				DatabaseUtils.sqlEscapeString("%" + fragment.searchFrom + "%"));
				extraClause = fromClause;
			}
			if (fragment.searchSubject != null) {
				String subjectClause = String.format("subject like %s",
						DatabaseUtils.sqlEscapeString("%" + fragment.searchSubject + "%"));
				if (extraClause != null && subjectClause != null) {
					extraClause = " ("+extraClause+" OR "+subjectClause+") ";
				} else if (extraClause == null) {
					extraClause = subjectClause;
				}
			}
		}
		String query;
		switch (fragment.listMode) {
		case 5:
			// Mode 5 changes the fragment's searchCriteria object, which later queries also read,
			// to type 4 with the clause above. It then falls through to the plain message query.
			fragment.searchCriteria
					.setFilterType(4);
			fragment.searchCriteria.setUseCounts(false);
			fragment.searchCriteria.setExtraClause(extraClause);
		case 1:
		case 2:
			// Message rows have no count columns, so the per-message form of the filter is used.
			fragment.searchCriteria.setUseCounts(false);
			query = baseQuery + fragment.searchCriteria.toString();
			cursor = this.fragment.getActivity().managedQuery(
					Message2.CONTENT_URI,
					MessageListFragment.MESSAGE_PROJECTION, query,
					null, "timeStamp DESC");
			break;
		case 4: // Conversation

			query = baseQuery
					+ " AND conversationId = "
					+ Long.toString(fragment.conversationId);
			cursor = this.fragment.getActivity().managedQuery(
					Message2.CONTENT_URI,
					MessageListFragment.MESSAGE_PROJECTION, query,
					null, "timeStamp DESC");
			break;
		case 6: // Search 搜索界面
			// A null searchKey returns a null cursor, which applyCursor ignores.
			if (fragment.searchKey != null) {
				cursor = this.fragment.getActivity().managedQuery(
						SearchResult.SEARCH_RESULT_URI,
						MessageListFragment.SEARCH_PROJECTION,
						"searchKey = ?",
						new String[] { fragment.searchKey },
						"timestamp DESC");
				break;
			}
			return cursor;
		default: // Conversations
			// Conversation rows use the count columns. Rows with no messages or a latestMsgId of
			// -1 are excluded.
			fragment.searchCriteria.setUseCounts(true);
			String folderQuery = baseQuery + " AND messageCount > 0" +" AND latestMsgId != -1 ";
			cursor = this.fragment.getActivity().managedQuery(
					Conversation.CONTENT_URI,
					MessageListFragment.CONVERSATION_PROJECTION,
					folderQuery + fragment.searchCriteria.toString(),
					null, "timestamp DESC");
			break;
		}
		// A cancelled task does not get onPostExecute, so the cursor would otherwise be left open.
		if (isCancelled()) {
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

	protected void applyCursor(Cursor cursor) {

		if (fragment.isActivityGone()) {
			return;
		}
		if (cursor == null || cursor.isClosed()) {
			return;
		}

		int cursorCount = cursor.getCount();
		// In mode 6, lastListMode holds the previous row count. Going from 20 to 30 rows gives
		// loadedCount 10, which sets searchFinished; any other difference clears it.
		int loadedCount = cursorCount - fragment.lastListMode;
		if (fragment.listMode == 6) {
			fragment.lastListMode = cursorCount;
			if (loadedCount == 10) {
				fragment.searchFinished = true;
			} else {
				fragment.searchFinished = false;
			}
			fragment.startLoading(fragment.mailboxId,
					fragment.accountId, -1);
		}

		if (fragment.isSearch) {
			if (cursorCount > 0) {
				fragment.statusView
						.setText(String
								.format(fragment
										.getResources()
										.getQuantityString(
												R.plurals.search_count,
												cursorCount),
										fragment.searchKey, cursorCount));
				fragment.hostActivity.setTitleText(String.format(
								fragment.getResources()
										.getQuantityString(
												R.plurals.search_count,
												cursorCount),
										fragment.searchKey, cursorCount));
			} else {
				fragment.statusView.setText(String.format(
						fragment
								.getResources()
								.getString(
										R.string.search_result_empty),
						fragment.searchKey));
				fragment.hostActivity.setTitleText(String.format(
						fragment
								.getResources()
								.getString(
										R.string.search_result_empty),
						fragment.searchKey));
			}
		}

		// Once we get the new cursor in place, we can kill the old one
		Cursor oldCursor = fragment.listAdapter.getCursor();
		if (oldCursor != null) {
			fragment.getActivity().stopManagingCursor(oldCursor);
		}
		fragment.listAdapter.changeCursor(cursor);
		fragment.restoreScrollPosition();
		fragment.autoRefreshIfNeeded();

		// mailboxId -2 reports -1 as the account. A real mailbox with a known account reports that
		// account. The -1, -1 task started for server search results reports nothing.
		if (mailboxId == -2L) {
			MailService.onAccountViewed(fragment.getActivity(), -1);
		} else if (mailboxId >= 0 && accountId != -1) {
			MailService.onAccountViewed(fragment.getActivity(), accountId);
		}
	}
}
