/*
 * Dialog button handler that deletes every call-log row and then requeries the log with the
 * activity's current filter.
 */
package com.ixrotix.app.contacts;

import android.content.DialogInterface;

import ixrotix.data.CallLogProvider;

class ClearLogListener implements android.content.DialogInterface.OnClickListener
{
	final RecentCallsListActivity activity;

	ClearLogListener(RecentCallsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{								
		// Runs on any button, whatever the value of which is.
		activity.getContentResolver().delete(CallLogProvider.CONTENT_URI, null, null);
		
		// после очистки журнала - заново загружаем записи по текущему фильтру
		if (RecentCallsListActivity.currentFilter.equals("all"))
		{	
			activity.queryCallLog(null);
		}
		else if (RecentCallsListActivity.currentFilter.equals("business"))
		{
			activity.queryCallLog("calllog_roletype=1");
		}
		else if (RecentCallsListActivity.currentFilter.equals("personal"))
		{
			activity.queryCallLog("calllog_roletype=2");
		}
	}
}
