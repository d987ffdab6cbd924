package ixrotix.data;

/**
 * The scope a setting is stored under: the "type" column of the settings provider. LOCAL
 * settings stay on the device; the others are backed up to the server (SettingsSync).
 */
public final class SettingsScope {
    public static final int DEFAULT = 0;
    public static final int LOCAL = 1;
    public static final int GLOBAL = 2;
    public static final int APPLICATION = 3;
    public static final int SHARED = 4;
    public static final int BROWSER = 5;
    public static final int LAUNCHER = 6;
    public static final int PHONE = 7;
    public static final int POLICY = 8;
    public static final int KEY_STORE = 9;
    public static final int SUBSCRIPTION = 10;
    public static final int PERSISTENT = 11;
    public static final int RATE_NOTIFICATION = 12;
    public static final int ETP = 13;
    public static final int generalScope = 14;
    public static final int files = 15;
    public static final int notificationScope = 16;

    private SettingsScope() {
    }
}
