/*
 * Pager adapter with one MessageViewFragment per row of the fragment's shared message cursor. Each
 * page gets that row's message id and the fragment's mailbox id as arguments, and the page count
 * is the cursor's row count, 0 before any load.
 */
package com.ixrotix.app.email.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class MessagePagerAdapter extends FragmentStatePagerAdapter
{
	final MessageViewFragment2 fragment;

	public Fragment getItem(int position)
	{
		MessageViewFragment f = MessageViewFragment.newInstance();
		Bundle args = buildArguments(position);
		f.setArguments(args);
		return f;
	}

	private synchronized Bundle buildArguments(int position)
	{
		Bundle args = new Bundle();
		// This moves the shared cursor; a missing, closed or out-of-range cursor yields an empty
		// Bundle.
		if(fragment.messageCursor != null && !fragment.messageCursor.isClosed() && fragment.messageCursor.moveToPosition(position))
		{
			long messageId = fragment.messageCursor.getLong(0);
			long mailboxId = fragment.mailboxId;
			args.putLong("com.ixrotix.app.email.MessageView_message_id", messageId);
			args.putLong("com.ixrotix.app.email.MessageView_mailbox_id", mailboxId);
		}
		return args;
	}

	public int getCount()
	{
		return fragment.messageCursor != null ? fragment.messageCursor.getCount() : 0;
	}

	/**
	 * The default keeps existing pages in place on notifyDataSetChanged rather than rebuilding
	 * them.
	 */
	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}

	public MessagePagerAdapter(MessageViewFragment2 fragment, FragmentManager fm)
	{
		super(fm);
		this.fragment = fragment;
	}
}
