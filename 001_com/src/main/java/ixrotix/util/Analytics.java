package ixrotix.util;

/** Activation failures' indices in AnalyticsTracker.screenNames. */
public final class Analytics {
    public static final int UNREGISTERED_DOMAIN = 9;
    public static final int INVALID_SETTING_EXCHANGE = 10;
}
