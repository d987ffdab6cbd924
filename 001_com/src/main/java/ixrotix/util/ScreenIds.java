package ixrotix.util;

/** The default-apps (device admin) step's index in AnalyticsTracker.screenNames. */
public final class ScreenIds {
    public static final int setDefaultAdmin = 6;
}
