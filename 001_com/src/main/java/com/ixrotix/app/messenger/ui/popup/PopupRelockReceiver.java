package com.ixrotix.app.messenger.ui.popup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import ixrotix.data.AccountStatus;
import ixrotix.util.EtpLog;

/**
 * The receiver that schedules relocking after unlocking so that we can keep the
 * device as locked as it was before. It then relocks the device when it is 
 * supposed to go locked again.
 */
public class PopupRelockReceiver extends BroadcastReceiver {
   private static String TAG = "PopupRelockReceiver";
   
   @Override
   public void onReceive(Context context, Intent intent) {
      // Relocks only when the account requires a lock. Otherwise the alarm does nothing.
      if(AccountStatus.isLockRequired(context)) {
         EtpLog.info(TAG, "relock!");
         relockNow();
      }
   }

   /**
    * Relocks right away.
    */
   public synchronized static void relockNow() {
      // Relocking means releasing both the power helper and the popup wake lock.
      PopupPowerHelper.release();
      PopupWakeLockManager.release();
   }
   
   /**
    * Schedules relocking after the amount of time set in 
    * Settings.System.SCREEN_OFF_TIMEOUT
    */
   public synchronized static void scheduleRelock(Context context) {
      // Cancelling first leaves at most one pending relock alarm.
      cancelRelock(context);
      
      // The timeout is in milliseconds and falls back to 60000 when the setting is absent. For
      // example, 30000 schedules the relock 30 seconds from now.
      int timeout = Settings.System.getInt(context.getContentResolver(), 
            Settings.System.SCREEN_OFF_TIMEOUT, 60000);
      EtpLog.info(TAG, "Relock in " + Integer.toString(timeout));
      AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      // RTC_WAKEUP makes the alarm fire even while the device is asleep.
      alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeout, 
            relockIntent(context));
   }
   /**
    * Gets the pending intent that triggers this receiver.
    */
   private static PendingIntent relockIntent(Context context) {
      Intent relockIntent = new Intent(context, PopupRelockReceiver.class);
      // Scheduling and cancelling build this with the same intent and request code 0, so cancel
      // matches the alarm that was set.
      return PendingIntent.getBroadcast(context, 0, relockIntent, 0);
   }
   
   /**
    * Cancels any already-scheduled relocking so that it does not happen.
    */
   public synchronized static void cancelRelock(Context context) {
      AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(relockIntent(context));
   }
}
