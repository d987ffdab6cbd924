package ixrotix.util;

/**
 * Activation stages reported through AnalyticsTracker.trackActivation; each value is the index
 * of the stage's screen name in AnalyticsTracker.screenNames.
 */
public final class ActivationStage {
    public static final int STARTED = 2;
    public static final int EMAIL_VERIFIED = 3;
    public static final int POLICY_REQUESTED = 4;
    public static final int POLICY_RECEIVED = 5;
    public static final int PERMISSIONS_DONE = 6;
    public static final int FINISHED = 8;
}
