/*
 * Setting names DefaultAppHelper passes to its provider as selections and keys.
 */
package ixrotix.util;

public class SettingKeys {
	public static String storageKey = "key";
	public static String etpModeKey = "etp_mode";
	public static String launcherDefaultKey = "default_launcher";
	public static String calllogDefaultKey = "default_calllog";
}
