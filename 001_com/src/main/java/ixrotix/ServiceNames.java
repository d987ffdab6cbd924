package ixrotix;

import com.ixrotix.service.config.ServiceSettings;

/**
 * Service names used across the apps. All of them default to the service package name.
 */
public class ServiceNames {

    public static String primaryName = ServiceSettings.packageName;
    /**
     * Copied once at class initialization, so later changes to primaryName do not reach these
     * fields.
     */
    public static String secondaryName = primaryName;
    public static String tertiaryName = primaryName;
    public static String quaternaryName = primaryName;
    public static String quinaryName = primaryName;
}
