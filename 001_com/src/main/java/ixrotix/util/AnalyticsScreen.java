package ixrotix.util;

/** The activating screen's index in AnalyticsTracker.screenNames. */
public final class AnalyticsScreen {
    public static final int ACTIVATING = 7;
}
