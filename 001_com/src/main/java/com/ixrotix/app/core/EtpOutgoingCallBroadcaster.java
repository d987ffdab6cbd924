/*
 * Invisible pass-through activity that finishes at once. For the REAL_CALL action it records the
 * call-log ID expected for the next call, then places the call with ACTION_CALL. The public static
 * bizCallPlaced flag is raised once the call activity has started.
 */
package com.ixrotix.app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.EtpLog;
import ixrotix.util.ScreenPaths;

public class EtpOutgoingCallBroadcaster extends Activity {
  private ContentResolver resolver;
  private static String TAG = "EtpOutgoingCallBroadcaster";

  public static boolean bizCallPlaced = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent i = getIntent();
    resolver = getContentResolver();

    // finish() only schedules the close, so the rest of onCreate still runs and the activity never
    // shows a UI.
    finish();

    String action = i.getAction();
    if(action.equals("ixrotix.intent.action.REAL_CALL")){
      Uri data = i.getData();

      // Reads only the newest call-log row by ID and stores its ID plus one as a string. For
      // example, a latest ID of 41 is stored as "42".
      Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls._ID}, null, null, CallLog.Calls._ID + " DESC LIMIT 1");
      if(c != null){
        try{
          if(c.moveToFirst()){
            int ix = c.getInt(c.getColumnIndex(CallLog.Calls._ID));
            ix = ix + 1;
            EtpLog.info(TAG, "This log id will be marked as biz call:" + ix);
            SettingsStore.put(this, SettingsScope.LOCAL, "com.ixrotix.app.etp_outgoing_call_log_id", Long.toString(ix));
          }
        } finally {
          c.close();
        }
      }

      // An etptel URI is rewritten to tel with the number encoded, so etptel:5551234 becomes
      // tel:5551234. Other schemes are dialled as given.
      Uri dialUri = data.getScheme().equals("etptel") ? Uri.parse("tel:" + Uri.encode(data.getSchemeSpecificPart())) : data;
      Intent i2 = new Intent(Intent.ACTION_CALL, dialUri);
      i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AnalyticsTracker.trackPageView(this, ScreenPaths.dialCallPath);
      try{
        startActivity(i2);
        // The flag is set only when startActivity did not throw.
        bizCallPlaced = true;
      }catch(ActivityNotFoundException e){
        e.printStackTrace();
      }
    }
  }
}
