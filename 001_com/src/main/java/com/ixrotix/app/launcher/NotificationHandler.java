/*
 * Keeps a single ongoing status-bar notification, tag "NotificationHandler" and id 1, in step with
 * a mode code held in the static currentColor. Broadcasts arrive through onReceive, and other code
 * calls thirdPartyNotificationExist2, thirdPartyNotificationEmpty2, expandNotifications2 and
 * collapseNotifications2. Each of these ends in changeNotificationColor2, which builds, replaces
 * or cancels the notification and records the new mode. All state is static, so every receiver
 * instance in the process shares the mode, the cached theme check and the list of packages with
 * pending notifications.
 */
package com.ixrotix.app.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixrotix.app.installer.NotificationHelper;
import com.ixrotix.policy.WorkHoursPolicy;

import java.util.ArrayList;

import ixrotix.ServiceNames;
import ixrotix.data.AccountStatus;
import ixrotix.data.NotificationTimer;
import ixrotix.data.SettingsStore;
import ixrotix.divide.DivideUtils;
import ixrotix.util.EtpCoreUtil;
import ixrotix.util.EtpLog;
import ixrotix.util.ScreenPaths;
import ixrotix.util.ThemeResource;
import ixrotix.util.ThemeResources;

public class NotificationHandler extends BroadcastReceiver {
	
	public NotificationHandler()
	{
		super();
	}

	/*
	 * currentColor: 0 none, 1 divide, 2 work, 3 personal, 4 locked
	 */
	private static int currentColor = 0;
	/**
	 * Three states: null means the theme check has not run yet, then true or false for the rest of
	 * the process.
	 */
	private static Boolean hasThemeService = null;
	/**
	 * Packages that reported notifications; it is used as a set, since the add path checks
	 * contains first.
	 */
	private static ArrayList thirdPartyPackages = new ArrayList();
	/**
	 * These are filled only by hasNotificationThemeService; a value of 0 means the resource was
	 * not found.
	 */
	private static int divideIconRes = 0;
	private static int notifyIconRes = 0;
	private static int personalIconRes = 0;
	private static int lockedIconRes = 0;
	
	//the result is cached so the theme lookup only runs once
	private static boolean hasNotificationThemeService(Context context) {
		// Once answered, the cached value is returned without checking again, so a theme switched
		// on later in the process is not picked up.
		if (hasThemeService != null) {
			EtpLog.info("NotificationHandler", "hasNotificationThemeService a"+hasThemeService);
			return hasThemeService;
		}
		try {
			if (ThemeResources.isThemeActive(context)) {
				divideIconRes = ThemeResources.findDrawableResource(context, ThemeResource.common_ic_stat_divide_mode);
				notifyIconRes = ThemeResources.findDrawableResource(context, ThemeResource.common_ic_stat_notify);
				personalIconRes = ThemeResources.findDrawableResource(context, ThemeResource.common_ic_stat_personal_mode);
				lockedIconRes = ThemeResources.findDrawableResource(context, ThemeResource.common_ic_stat_database_locked);
				// All four icons must resolve. If, say, the locked icon comes back 0, the check
				// falls through and caches false.
				if (divideIconRes != 0 && notifyIconRes != 0 && personalIconRes != 0 && lockedIconRes != 0){
					hasThemeService = true;
					EtpLog.info("NotificationHandler", "hasNotificationThemeService b"+hasThemeService);
					return true;
				}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		EtpLog.info("NotificationHandler", "hasNotificationThemeService b"+hasThemeService);
		hasThemeService = false;
		return false;
	}
	
	
	/**
	 * Mode 4 posts or removes the locked notification and leaves currentColor unchanged. Modes 1,
	 * 2 and 3 build their notification, record the mode and replace the posted one, and any other
	 * code returns without touching anything. With a theme, posting goes through
	 * NotificationHelper; without one it goes to NotificationManager directly.
	 */
	private static void changeNotificationColor2(Context context, int newNotificationColor, Notification newNotification) {
		EtpLog.info("NotificationHandler", "changeNotificationColor: newNotificationColor="+newNotificationColor
				+"; newNotification="+newNotification);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		
		String keyName = "com.ixrotix.app.etpsettings.notification.ongoingnotificationenabled";
        // The setting is stored as text: only the exact string "true" enables it, and a missing
        // value defaults to "true".
        String ongoingEnabled = SettingsStore.getString(context, keyName, "true");
        boolean isOngoingEnabled = ongoingEnabled.equals("true"); 
		
		if (newNotificationColor == 4) { // locked notification
			if (EtpCoreUtil.isActivated(context)){
				String lockedNotificationTitle = context.getString(StringIds.lockedTitle);
				String lockedNotificationText = context.getString(StringIds.lockedText);
				int lockedNotificationIcon = DrawableIds.lockedIcon;
				
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (hasNotificationThemeService(context)) {
					notification = createSwitchLauncherNotification2(context, lockedIconRes,  
							context.getString(StringIds.lockedTitle), context.getString(StringIds.lockedText));
					NotificationHelper.postNotification(context, "NotificationHandler", 1, notification);
				}
				else {
					notification = createSwitchLauncherNotification2(context, lockedNotificationIcon,  
							context.getString(StringIds.lockedTitle), context.getString(StringIds.lockedText));
					nm.notify("NotificationHandler", 1, notification);
				}
			} else { //if account is not activated, remove notification
				// Removal follows the same split as posting: NotificationHelper with a theme,
				// NotificationManager otherwise.
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (hasNotificationThemeService(context))
					NotificationHelper.cancelNotification(context, "NotificationHandler", 1);
				else
					nm.cancel("NotificationHandler", 1);
			}
		} else {
			int leftIcon, centerIcon, rightIcon;
			
			EtpLog.info("NotificationHandler", "changeNotificationColor() new color code:"+
					newNotificationColor+"; old color code:"+currentColor);
			
			//left: divide;
			//right: personal
			//center: work
			if (hasNotificationThemeService(context)) {
				// With a theme, all three icons come from the theme; otherwise they come from the
				// app's own drawables.
				leftIcon = ThemeResources.findDrawableResource(context, 
						ThemeResource.common_ic_stat_divide_mode);
				centerIcon = ThemeResources.findDrawableResource(context, 
						ThemeResource.common_ic_stat_notify);
				rightIcon = ThemeResources.findDrawableResource(context, 
						ThemeResource.common_ic_stat_personal_mode);
			}
			else {
				leftIcon = DrawableIds.divideIcon;
				centerIcon = DrawableIds.notifyIcon;
				rightIcon = DrawableIds.personalIcon;
			}
			
			// Turning the setting off removes the posted notification first. Modes 1 and 3 then
			// leave notification null and post nothing, while mode 2 is built regardless and still
			// posted.
			if (!isOngoingEnabled) {
				if (hasNotificationThemeService(context))
					NotificationHelper.cancelNotification(context, "NotificationHandler", 1);
				else
					notificationManager.cancel("NotificationHandler", 1);					
			}
			
			switch (newNotificationColor) {
			case 1:
				if (isOngoingEnabled) {
					notification = 	createSwitchLauncherNotification2(context, leftIcon,  
							context.getString(StringIds.divideTitle), context.getString(StringIds.divideText));
				}
				currentColor = newNotificationColor;
				break;
			case 2: // always on, action: go to the launcher
				// The work notification opens LauncherLoader with gotoEtpLauncher set.
				// FLAG_UPDATE_CURRENT updates the extras of an existing matching PendingIntent
				// instead of making a new one.
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(ServiceNames.primaryName, 
						"com.ixrotix.app.core.LauncherLoader"));
				intent.putExtra("gotoEtpLauncher", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from", ScreenPaths.switchIntoTaskBarPath);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				notification = new Notification(centerIcon,  
						context.getString(StringIds.workTitle), System.currentTimeMillis());
				if (hasNotificationThemeService(context)) {
					try {
						// The theme package's context lets the notification resolve the theme's
						// resources; if that context cannot be created, the app's own context is
						// used instead.
						notification.setLatestEventInfo(context.createPackageContext(
								NotificationHelper.getThemePackage(context),
								Context.CONTEXT_IGNORE_SECURITY),
								context.getString(StringIds.workTitle), context.getString(StringIds.workText), contentIntent);
					}
					catch(Exception e){
						e.printStackTrace();
						notification.setLatestEventInfo(context, context.getString(StringIds.workTitle), 
								context.getString(StringIds.workText), contentIntent);
					}
				}else {
					notification.setLatestEventInfo(context, context.getString(StringIds.workTitle), 
							context.getString(StringIds.workText), contentIntent);
				}				
				
				// When a third-party notification is passed in, its defaults and flags are copied
				// so the work notification alerts like it. Sound is kept only when
				// NotificationTimer says the notification is due. Otherwise sound becomes
				// Uri.EMPTY and the vibrate bit is cleared, so defaults of 3 (sound and vibrate)
				// become 1.
				if (newNotification != null) {
					EtpLog.info("NotificationHandler", "new notification: " + newNotification);
					notification.defaults = newNotification.defaults;
					boolean hasSound, hasVibrate;
					hasSound = false;
					hasVibrate = false;
					if(NotificationTimer.isNotificationDue(context, "com.ixrotix.app.personal.last_not_time")) {
						notification.sound = newNotification.sound;
						hasSound = notification.sound != null;
					} else {
						notification.sound = Uri.EMPTY;
						notification.defaults &= ~Notification.DEFAULT_VIBRATE;
					}
					if((notification.defaults & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE) {
						hasVibrate = true;
					}
					// The timer is recorded only when this post will actually sound or vibrate.
					if(hasSound || hasVibrate)
						NotificationTimer.recordNotification(context, "com.ixrotix.app.personal.last_not_time");
					notification.flags = newNotification.flags;
				}
				
				// These flags are added after the copy, so the copied flags cannot make the work
				// notification clearable.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				notification.flags |= Notification.FLAG_ONGOING_EVENT;
				currentColor = newNotificationColor;
				break;
			case 3:
				if (isOngoingEnabled) {
					notification = 	createSwitchLauncherNotification2(context, rightIcon,  
							context.getString(StringIds.personalTitle), context.getString(StringIds.personalText));					
				}
				currentColor = newNotificationColor;
				break;							
			// Mode 0 also lands here, so reposting while currentColor is 0 does nothing.
			default: 
				// unknown color code so do nothing here
				EtpLog.info("NotificationHandler", "changeNotificationColor() unknown newNotificationColor: "+newNotificationColor);
				return;	
			}
			// The old entry is cancelled before the new one is posted under the same tag and id.
			if (notification != null) {
				EtpLog.info("NotificationHandler", "going to post notification:"+notification);
				if (hasNotificationThemeService(context)) {
					NotificationHelper.cancelNotification(context, "NotificationHandler", 1);
					NotificationHelper.postNotification(context, "NotificationHandler", 1, notification);
				}else {
					notificationManager.cancel("NotificationHandler", 1);
					notificationManager.notify("NotificationHandler", 1, notification);
				}
			}
		}
	}
	
	/**
	 * Builds the ongoing notification for modes 1, 3 and 4; tapping it opens LauncherLoader as a
	 * home intent with SwitchLauncher set.
	 */
	public static Notification createSwitchLauncherNotification2(Context context, int iconResId, 
			CharSequence title, CharSequence text) {
		EtpLog.info("NotificationHandler", "createSwitchLauncherNotification() title:"+title
				+", text:"+text);
		
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setComponent(new ComponentName(ServiceNames.primaryName,
				"com.ixrotix.app.core.LauncherLoader"));
		intent.putExtra("SwitchLauncher", true);
		
		// The match is case-sensitive: a title containing "Work" but not "work" gets no from
		// extra.
		if(title.toString().contains("work"))
			intent.putExtra("from", ScreenPaths.switchIntoTaskBarPath);
		
		// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so the new extras take
		// effect.
		PendingIntent activity = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// There is no ticker text and the sound is empty, so the mode change shows silently.
		Notification notification = new Notification(iconResId, null, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.sound = Uri.EMPTY;
		if (hasNotificationThemeService(context)) {
			try {
				notification.setLatestEventInfo(context.createPackageContext(
						NotificationHelper.getThemePackage(context), 
						Context.CONTEXT_IGNORE_SECURITY), title, text, activity);
			}catch(Exception e) {
				e.printStackTrace();
				notification.setLatestEventInfo(context, title, text, activity);
			}
		}
		else {
			notification.setLatestEventInfo(context, title, text, activity);				
		}
		return notification;
	}
	
	/**
	 * Switches to the work mode only during work hours, and only from mode 3 or 0, or from mode 2
	 * when a new notification is given, which reposts it so it alerts again. Example: with
	 * currentColor 1 the package is recorded but nothing is posted.
	 */
	public static void thirdPartyNotificationExist2(Context context, String packageName, Notification newNotification) {
		EtpLog.info("NotificationHandler", "thirdPartyNotificationExist() packageName:"+packageName
				+"; newNotification:"+newNotification);
		if (thirdPartyPackages.contains(packageName) == false) {
			EtpLog.info("NotificationHandler", "thirdPartyNotificationExist() add the package name");
			thirdPartyPackages.add(packageName);
		}
		EtpLog.info("NotificationHandler", "thirdPartyNotificationExist() still running 1");
		
		if (isThemeEnabled(context)
				&& (currentColor == 3 || currentColor == 0 || (currentColor == 2 && newNotification != null))) {
			EtpLog.info("NotificationHandler", "thirdPartyNotificationExist() calling changeNotificationColor()");
			changeNotificationColor2(context, 2, newNotification);
		}
		else {
			EtpLog.info("NotificationHandler", "thirdPartyNotification not grey (color code: "+currentColor+"), ignore");
		}
		EtpLog.info("NotificationHandler", "thirdPartyNotificationExist() still running 2");
	}
	
	public static void thirdPartyNotificationEmpty2(Context context, String packageName) {
		EtpLog.info("NotificationHandler", "thirdPartyNotificationEmpty() packageName"+packageName);
		thirdPartyPackages.remove(packageName);
		// Removing an unknown package changes nothing. The personal mode returns only once the
		// list is empty and the mode is 2 or 0.
		if ((currentColor == 2 || currentColor == 0) && (thirdPartyPackages.size() == 0)) {
			changeNotificationColor2(context, 3, null);
		}
	}
	
	public static void expandNotifications2(Context context) {
		EtpLog.info("NotificationHandler", "expandNotifications()");
		// Mode 1 is set before the expand broadcast goes out.
		changeNotificationColor2(context, 1, null);
		Intent i = new Intent("ixrotix.app.NotificationManager.action.expand");
		context.sendBroadcast(i);
		EtpLog.info("NotificationHandler", "expand intent broadcasted");
	}
	
	public static void collapseNotifications2(Context context) {
		EtpLog.info("NotificationHandler", "collapseNotifications()");
		// Collapsing forgets all recorded packages, so a later work-hours broadcast does not bring
		// back mode 2 until a package reports again.
		thirdPartyPackages.clear();
		changeNotificationColor2(context, 3, null);
		Intent i = new Intent("ixrotix.app.NotificationManager.action.collapse");
		context.sendBroadcast(i);
		EtpLog.info("NotificationHandler", "collapse intent broadcastd");
	}
	  
	@Override
	public void onReceive(Context context, Intent intent) {
		EtpLog.info("NotificationHandler", "onReceive() action:" + intent.getAction());
		String action = intent.getAction();
		// Order matters here. Without activation, only the uninstall action is handled. After
		// that, an empty account id shows the locked notification whatever the action was.
		if (EtpCoreUtil.isActivated(context) == false) {
			if (action.equals("com.ixrotix.app.launcher.action.UNINSTALL_NOTIFICATION")) {
				EtpLog.info("NotificationHandler", "Uninstalling, collapse Notifications");
				// Collapsing may post mode 3; the cancel that follows then removes tag
				// "NotificationHandler", id 1 through NotificationManager.
				collapseNotifications2(context);	
				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel("NotificationHandler", 1);
			}
			return;
		}
		
		if (TextUtils.isEmpty(AccountStatus.getAccountId(context))){
			changeNotificationColor2(context, 4, null); // locked notification
			return;
		}
		
		//unlocking expands the notifications, locking collapses them
		if (action.equals("com.ixrotix.app.launcher.UNLOCKED")) {
			if (DivideUtils.isEtpMode(context)){
				expandNotifications2(context);
			}
		} else if (action.equals("com.ixrotix.app.launcher.LOCKED")) {
			collapseNotifications2(context);			
		} else if (action.equals("com.ixrotix.app.launcher.widget.TimeCardWidget.enterWorkHours")) {
			// When work hours start, the notification switches from personal mode to work mode
			// only if some package still has notifications.
			if (currentColor == 3 && thirdPartyPackages.size() > 0) {
				changeNotificationColor2(context, 2, null);				
			}
		} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			// nothing to do on boot
		} else if (action.equals("com.ixrotix.app.launcher.action.POST_NOTIFICATION")) {
			// Rebuilds the notification for the current mode; nothing is posted while the mode is
			// still 0.
			changeNotificationColor2(context, currentColor, null);
		} else {
			EtpLog.info("NotificationHandler", "this should not happen, unknown action received: "+action);
		}
	}
	
	/**
	 * Returns whether WorkHoursPolicy reports that it is work time now.
	 */
	private static boolean isThemeEnabled(Context context) {
		WorkHoursPolicy policy = new WorkHoursPolicy(context);
		boolean isWorkTime = policy.isWorkTime();	
		return isWorkTime;
	}
}
