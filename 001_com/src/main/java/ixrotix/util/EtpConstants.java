package ixrotix.util;

/** Constants shared by the core processes. */
public final class EtpConstants {
    /** Crash-report user name set once the workspace data is wiped. */
    public static final String CRITTERCISM_AFTER_WIPE_USERNAME = "wiped";
}
