/*
 * Posts pagerAdapter.notifyDataSetChanged to the main thread after an empty background step, so
 * the refresh runs after the caller returns; onDestroyView uses it, and pagerAdapter must be set
 * by then.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

class NotifyAdapterTask extends AsyncTask
{
	final MessageViewFragment2 fragment;

	NotifyAdapterTask(MessageViewFragment2 fragment)
	{
		super();
		this.fragment = fragment;
	}

	protected Void loadInBackground(Void params[])
	{
		return null;
	}

	protected void refreshAdapter(Void result)
	{
		fragment.pagerAdapter.notifyDataSetChanged();
	}

	protected Object doInBackground(Object params[])
	{
		return loadInBackground((Void[])params);
	}

	protected void onPostExecute(Object result)
	{
		refreshAdapter((Void)result);
	}
}
