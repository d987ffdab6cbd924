package com.ixrotix.app.contacts;

import android.content.AsyncQueryHandler;
import android.os.Looper;
import android.os.Message;

import ixrotix.database.sqlite.SQLiteDatabaseCorruptException;
import ixrotix.database.sqlite.SQLiteDiskIOException;
import ixrotix.database.sqlite.SQLiteFullException;
import ixrotix.util.EtpLog;

public class SafeWorkerHandler extends AsyncQueryHandler.WorkerHandler
{
	final CallLogQueryHandler owner;

	public SafeWorkerHandler(CallLogQueryHandler owner, Looper looper) {
		// Qualified super call: binds this worker to its owning query handler.
		owner.super(looper);		
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) 
	{
		// Only disk I/O, full-disk and corruption errors are caught and logged; any other
		// exception still propagates.
		try 
		{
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
