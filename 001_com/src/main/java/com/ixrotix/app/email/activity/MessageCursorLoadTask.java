/*
 * Loads the message cursor off the main thread and installs it in the fragment on the main thread.
 * doInBackground queries messages matching an account selection plus an optional filter from the
 * fragment arguments. onPostExecute swaps the result in for the old cursor, refreshes the pager
 * and picks the row to show from pendingPosition and the hasNewer/hasOlder flags set by
 * requestMoreMessages.
 */
package com.ixrotix.app.email.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixrotix.app.email.ActivityUtils;
import com.ixrotix.app.email.provider.EmailContent;
import com.ixrotix.app.email.provider.Message2;

class MessageCursorLoadTask extends AsyncTask
{
	final MessageViewFragment2 fragment;
	private long accountId;

	public MessageCursorLoadTask(MessageViewFragment2 fragment, long mailboxId)
	{
		super();
		this.fragment = fragment;
		accountId = mailboxId;
	}

	protected Cursor loadCursor(Void params[])
	{
		String messageSelection = ActivityUtils.buildAccountSelection(fragment.appContext.getContentResolver(), accountId);
		Bundle b = fragment.getArguments();
		String messageFilter = b.getString("com.ixrotix.app.email.MessageView_msg_filter");
		// A missing or empty filter adds nothing; any other filter is appended to the selection
		// verbatim and also clears showAllMessages.
		if(messageFilter == null || messageFilter.length() == 0)
		{
			messageFilter = "";
		} else
		{
			fragment.showAllMessages = false;
		}
		String selection = messageSelection + messageFilter;
		Cursor cursor;
		if(fragment.isAdded())
		{
			Cursor cur = fragment.getActivity().managedQuery(Message2.CONTENT_URI, EmailContent.MESSAGE_PROJECTION, selection, null, "timeStamp DESC");
			// A cancelled task closes its cursor and returns null, which applyCursor ignores.
			if(isCancelled())
			{
				cur.close();
				cursor = null;
			} else
			{
				cursor = cur;
			}
		} else
		{
			cursor = null;
		}
		return cursor;
	}

	protected void applyCursor(Cursor cursor)
	{
		// A null result, from cancelling or a detached fragment, leaves the current cursor and
		// cursorLoadTask untouched.
		if(cursor != null)
		{
			fragment.cursorLoadTask = null;
			if(!cursor.isClosed())
			{
				if(fragment.messageCursor != null)
				{
					fragment.messageCursor.getPosition();
				}
				// The old cursor is closed before the new one takes its place, so pages built from
				// now on read the new rows.
				fragment.closeCursor();
				fragment.messageCursor = cursor;
				if(fragment.messageCursor.getCount() == 0)
				{
					fragment.goBack();
				}
				if(fragment.messageCursor.isClosed())
				{
					fragment.goBack();
				}
				fragment.pagerAdapter.notifyDataSetChanged();
				int pos = fragment.pendingPosition;
				// pendingPosition is -1 only until a load finds the message: the row whose id is
				// messageId becomes pendingPosition and the shown row.
				if(fragment.pendingPosition == -1)
				{
					fragment.pendingPosition = fragment.findMessagePosition();
					pos = fragment.syncCursorPosition(fragment.pendingPosition);
				} else
				if(fragment.hasNewer)
				{
					fragment.hasNewer = false;
					pos = fragment.syncCursorPosition(fragment.position - 1);
				} else
				if(fragment.hasOlder)
				{
					pos = fragment.syncCursorPosition(fragment.position);
					fragment.hasOlder = false;
				} else
				{
					pos = fragment.position;
				}
				fragment.viewPager.setAdapterWithPosition(fragment.pagerAdapter, pos);
				fragment.selectPage(pos);
			}
		}
	}

	protected Object doInBackground(Object params[])
	{
		return loadCursor((Void[])params);
	}

	protected void onPostExecute(Object result)
	{
		applyCursor((Cursor)result);
	}
}
