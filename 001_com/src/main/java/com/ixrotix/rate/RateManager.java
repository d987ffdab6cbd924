/*
 * Decides when to offer a rating prompt by counting distinct days of use in settings, and posts a
 * notification that launches RateGoMarket. shouldShowRateDialog is the entry point. It returns
 * false once markRated has stored the rated flag. Otherwise it raises the day counter at most once
 * per calendar day and returns true only on the call that brings the count to 6 or 16. The
 * counter, the last active date and the rated flag all use the RATE_NOTIFICATION scope.
 */
package com.ixrotix.rate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixrotix.app.launcher.DrawableIds;
import com.ixrotix.app.launcher.StringIds;

import ixrotix.ServiceNames;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RateManager {
	
	private static final String appPackage = ServiceNames.primaryName; 
	private Context context;
	
	public RateManager(Context context) {
		this.context = context;
	}
	
	public void showRateNotification() {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// get icon
		int icon = DrawableIds.rateNotificationIcon;
		CharSequence tickerText = context.getString(StringIds.rateNotificationTicker); 
		CharSequence contentTitle = context.getString(StringIds.rateNotificationTitle);
		CharSequence contentText = context.getString(StringIds.rateNotificationText);
		Intent notificationIntent = new Intent();
		// The explicit package and class make the tap open RateGoMarket even though the intent
		// carries no action.
		notificationIntent.setClassName(appPackage, "com.ixrotix.rate.RateGoMarket");
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PendingIntent contentIntent = 
				PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		// AUTO_CANCEL removes the notification once it is tapped, and posting again with the same
		// id replaces any earlier one.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        mNotificationManager.notify(20120625, notification);        
	}

	private int getDayCount() {
		// Returns 0 before the first counted day.
		String lastActiveDate = SettingsStore.getString(context, "com.ixrotix.rate.notification.day_count", "0");
		return Integer.parseInt(lastActiveDate);
	}
	
	private boolean countNewDay() {
		final SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
		// Formatting as yyyyMMdd and parsing gives one integer per calendar day in the device time
		// zone, so two calls on the same day compare equal.
		int today = Integer.parseInt(sd.format(Calendar.getInstance().getTime()).toString());
		int lastActiveDate = Integer.parseInt(SettingsStore.getString(context, "com.ixrotix.rate.notification.last_active_date", "19700101"));
		
		// On a day that was already counted nothing is written, so repeated calls within a day
		// count only once.
		if (lastActiveDate == today) return false;
		
		// increase day count
		int day_count = this.getDayCount();
		day_count = day_count + 1;
		SettingsStore.put(context, SettingsScope.RATE_NOTIFICATION, "com.ixrotix.rate.notification.day_count", day_count);	
		// update last active date
		SettingsStore.put(context, SettingsScope.RATE_NOTIFICATION, "com.ixrotix.rate.notification.last_active_date", today);
		
		return true;
	}
	
	private boolean isRated() {
		return SettingsStore.getBoolean(context, "com.ixrotix.rate.notification.is_rated", false);
	}

	public void markRated() {
		SettingsStore.put(context, SettingsScope.RATE_NOTIFICATION, "com.ixrotix.rate.notification.is_rated", true);
	}
	
	public boolean shouldShowRateDialog() {
		if (!this.isRated()) {
			if (this.countNewDay()) {
				// For example, with a stored count of 5, the first call on a new day raises it to
				// 6 and returns true. Later calls that day return false because countNewDay
				// returns false, and counts 7 to 15 return false until 16.
				return (this.getDayCount() == 6 || this.getDayCount() == 16);
			}
		}
		return false;
	}

}
