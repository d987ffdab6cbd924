/*
 * Holds command name strings and sends one command with a string value as a broadcast with action
 * com.ixrotix.intent.action.ETP_CORE_COMMAND, carrying the extras "command" and "value".
 */
package ixrotix.alert;

import android.content.Context;
import android.content.Intent;

// 发送给core执行的commands, 以broadcast方式发送.
public class CoreCommands {
	public static String cmdEnableDoubleTap = "set_enable_double_tap";
	public static String cmdTimeoutShowScreenlock = "set_timeout_show_screenlock";
	public static String cmdUninstallEtp = "uninstall_etp";
	public static String cmdLockNow = "lock_now";
	public static String cmdResetPersonalPassword = "reset_personal_password";
	public static String cmdWipePersonalInfo = "wipe_personal_info";
	public static String cmdWipeEtp = "wipe_etp";
	public static String cmdRemoteInstallApk = "remote_install_apk";
	public static String cmdRemoteUninstallApk = "remote_uninstall_apk";
	public static String cmdNewEnterpriseApps = "new_enterprise_apps";
	public static String cmdWifiConfiguration = "wifi_configuration";
	public static String cmdUpdateScreenTimeout = "update_screen_timeout";
	
	/**
	 * setPackage limits delivery to receivers in the caller's own package; sendBroadcast is
	 * asynchronous, so nothing here reports whether a receiver handled the command.
	 */
	public static void sendCommand(Context c, String cmd, String value) {
		final Intent it = new Intent("com.ixrotix.intent.action.ETP_CORE_COMMAND");
		it.putExtra("command", cmd);
		it.putExtra("value", value);
		it.setPackage(c.getPackageName());
		c.sendBroadcast(it);
	}
}
