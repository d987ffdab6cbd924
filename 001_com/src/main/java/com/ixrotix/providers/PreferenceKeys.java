/*
 * Holds the string key names used for preferences such as activation, mode, screen lock limits,
 * roaming data and screen timeout.
 */
package com.ixrotix.providers;

public class PreferenceKeys {

	/**
	 * Every field is public, static and not final, so assigning one changes the name that every
	 * later reader sees.
	 */
	public static String keyName = "key";

	public static String activatedName  = "activated";
	
	public static String etpModeName = "etp_mode";

	public static String defaultLauncherName ="default_launcher";
	
	public static String defaultCalllogName ="default_calllog";
	
	public static String screenlockName = "screenlock";
	
	public static String screenlockMaxFailName = "screenlock_max_fail";
	
	public static String autoDownloadUpdateName = "auto_download_update";
	
	public static String restoreDbkeyCacheName = "restore_dbkey_cache";
	
	public static String simWipePolicyName = "sim_wipe_policy";
	
	public static String animationEnabledName = "animation_enabled";
	
	public static String noRoamingDataName = "no_roaming_data";

	public static String isSystemComponentName = "is_system_component";
	
	public static String mailDeviceIdName = "mail_device_id";

	public static String personalScreenTimeoutName = "personal_screen_timeout";
}
