/*
 * Runs on the IntentService worker thread. Only when AccountStatus reports a signed-in user, it
 * makes one ContentResolver update on the calendar alarms provider that sets the state column to 2
 * on every row whose state is 1.
 */
package com.ixrotix.app.calendar;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import ixrotix.data.AccountStatus;
import ixrotix.provider.CalendarAlarms;

public class DismissAllAlarmsService extends IntentService
{
    private static final String[] columns = new String[] {
        "state"
    };

    public DismissAllAlarmsService() {
        super("DismissAllAlarmsService");
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        if (!AccountStatus. isSignedIn(this)) {
        	return;
        }
        
        Uri uri = CalendarAlarms.alarmsUri;
        ContentResolver ca = getContentResolver();
        
        final ContentValues values = new ContentValues();
        // columns[0] is the "state" column, and the where clause limits the change to rows whose
        // state is 1.
        values.put(columns[0], Integer.valueOf(2));
        ca.update(uri, values, "state=1", null);
        
    }
}
