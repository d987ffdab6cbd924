/*
 * Defers the start of MessageCursorLoadTask to a main-thread callback after an empty background
 * step, and records that task in cursorLoadTask. fragment.mailboxId is read only then, so an id
 * set later in onActivityCreated is the one used.
 */
package com.ixrotix.app.email.activity;

import android.os.AsyncTask;

class StartCursorLoadTask extends AsyncTask
{
	final MessageViewFragment2 fragment;

	StartCursorLoadTask(MessageViewFragment2 fragment)
	{
		super();
		this.fragment = fragment;
	}

	protected Void loadInBackground(Void params[])
	{
		return null;
	}

	protected void startCursorLoad(Void result)
	{
		fragment.cursorLoadTask = new MessageCursorLoadTask(fragment, fragment.mailboxId);
		fragment.cursorLoadTask.execute(new Void[0]);
	}

	protected Object doInBackground(Object params[])
	{
		return loadInBackground((Void[])params);
	}

	protected void onPostExecute(Object result)
	{
		startCursorLoad((Void)result);
	}
}
