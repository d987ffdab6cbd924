package com.ixrotix.service.config;

public class ServiceSettings {
    public static String apiHost = "api.service.example/v1";

    public static String apiBaseHost = "api.service.example/v1";
    
    public static boolean sandboxEnabled = false;
    public static boolean verboseLogging = false;
    public static String[] whitelistPackages = new String[]{};
    public static String packageName = "com.ixrotix.divide.enterprise";
    
    public static String fallbackHost = "api.service.example/v1";
    
    /**
     * ServerUrls does not read this flag. rootSecureUrl returns rootBaseUrl unchanged.
     */
    public static boolean secureEnabled = true;
}
