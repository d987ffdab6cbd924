/*
 * Holds process-wide mutable configuration: the three hosts that ServerUrls builds on, feature
 * flags, and package and permission lists. Changing a host here does not alter URLs already built
 * until ServerUrls.refreshUrls runs.
 */
package com.ixrotix.service.config;

public class ServiceSettings {
    public static String apiHost = "api.service.example/v1";

    public static String apiBaseHost = "api.service.example/v1";
    
    public static boolean sandboxEnabled = false;
    public static boolean verboseLogging = false;
    public static String[] whitelistPackages = new String[]{};
    public static String packageName = "com.ixrotix.divide.enterprise";
    /** The permissions this app defines, which another installed package must not have taken. */
    public static String[] requiredPermissions = new String[]{"com.ixrotix.app.launcher.permission.LAUNCH_ETP_APP", "com.ixrotix.permission.RECEIVE_ACTIVATION_SMS"};
    
    public static String fallbackHost = "api.service.example/v1";
    
    public static boolean secureEnabled = true;
}
