/*
 * Runs call-log queries off the main thread and feeds each result cursor into the activity's
 * CallLogAdapter. The activity is held weakly, so a result that arrives after the activity is gone
 * or finishing only has its cursor closed. The worker handler wraps the base one so that three
 * SQLite failure types are logged instead of propagating out of the worker's message handling.
 */
package com.ixrotix.app.contacts;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import android.os.Message;

import ixrotix.database.sqlite.SQLiteDatabaseCorruptException;
import ixrotix.database.sqlite.SQLiteDiskIOException;
import ixrotix.database.sqlite.SQLiteFullException;
import ixrotix.util.EtpLog;

import java.lang.ref.WeakReference;

/**
 * Call Log async query handler
 */
final class CallLogQueryHandler extends AsyncQueryHandler
{
	private final WeakReference activityRef;

	@Override
	protected Handler createHandler(Looper looper) 
	{
		return new SafeWorkerHandler(this, looper);
	}
	
	public CallLogQueryHandler(Context context) 
	{
		super(context.getContentResolver());
		// The context must be a RecentCallsListActivity, or this cast throws ClassCastException.
		activityRef = new WeakReference((RecentCallsListActivity) context);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) 
	{
		final RecentCallsListActivity activity = (RecentCallsListActivity) activityRef.get();
		
		if (activity == null || activity.isFinishing()) 
		{
			// No adapter will take this cursor, so it is closed here.
			if (cursor != null) cursor.close();
			return;
		}

		CallLogAdapter adapter = activity.callLogAdapter;
		adapter.setLoading(false);

		// выводим записи в список
		adapter.updateCursor(cursor);

		// после заполнения списка - прокручиваем к началу, если это требуется
		if (activity.scrollToTopPending) 
		{
			// From far down, jump to row 5 first so the smooth scroll stays short; e.g. from row
			// 40 the list jumps to row 5 and then scrolls 5 rows up to 0.
			if (activity.getListView().getFirstVisiblePosition() > 5) 
			{
				activity.getListView().setSelection(5);
			}
			activity.getListView().smoothScrollToPosition(0);
			// Cleared so that later query results do not scroll the list again.
			activity.scrollToTopPending = false;
		}
	}

	static class SafeWorkerHandler extends AsyncQueryHandler.WorkerHandler
	{
		final CallLogQueryHandler owner;

		public SafeWorkerHandler(CallLogQueryHandler owner, Looper looper) {
			// WorkerHandler is an inner class of AsyncQueryHandler, so its constructor needs the
			// enclosing handler instance.
			owner.super(looper);		
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
				// Only the three caught SQLite exceptions are swallowed; any other exception still
				// propagates.
				super.handleMessage(msg);
			} 
			catch (SQLiteDiskIOException e) 
			{
				EtpLog.errorWithThrowable("RecentCallsList", "Exception on background worker thread", e);
			} 
			catch (SQLiteFullException e) 
			{
				EtpLog.errorWithThrowable("RecentCallsList", "Exception on background worker thread", e);
			} 
			catch (SQLiteDatabaseCorruptException e)
			{
				EtpLog.errorWithThrowable("RecentCallsList", "Exception on background worker thread", e);
			}
		}
	}
}
